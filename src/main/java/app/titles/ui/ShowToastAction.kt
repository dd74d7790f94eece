package app.titles.ui

import com.appodeal.ads.utils.reflection.a_2
import com.sylerel.medical.app.application.MyApplication

/**
 * ShowErrorAction calls this on the main dispatcher; other callers pick their own thread.
 */
class ShowToastAction(private val text: String) {

    suspend operator fun invoke() {
        val helper = MyApplication.reflectionHelper
        // Resolves the application context before the text is shown
        a_2.e()
        a_2.i(helper, text)
    }
}
