package rate

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/** The in-app review flow's manager and prepared review, once they are requested. */
object ReviewHelper {
    var reviewManager: ReviewManager? = null
    var reviewInfo: ReviewInfo? = null
}
