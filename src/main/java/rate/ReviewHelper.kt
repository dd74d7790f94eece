package rate

import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/** The in-app review flow's manager and prepared review, once they are requested. */
object ReviewHelper {
    var reviewManager: ReviewManager? = null
    var reviewInfo: ReviewInfo? = null

    /** Creates the manager if none is set and requests a review, kept once it arrives. */
    fun prepare(context: Context) {
        val manager = reviewManager ?: ReviewManagerFactory.create(context.applicationContext).also { reviewManager = it }
        if (reviewInfo == null) {
            manager.requestReviewFlow().addOnCompleteListener { if (it.isSuccessful) reviewInfo = it.result }
        }
    }
}
