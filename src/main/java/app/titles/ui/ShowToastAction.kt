package app.titles.ui

import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.application.MyApplication

/**
 * ShowErrorAction calls this on the main dispatcher; other callers pick their own thread.
 */
class ShowToastAction(private val text: String) {

    suspend operator fun invoke() {
        val helper = MyApplication.appAccess
        // Resolves the application context before the text is shown
        AppAccess.context()
        AppAccess.showToast(helper, text)
    }
}
