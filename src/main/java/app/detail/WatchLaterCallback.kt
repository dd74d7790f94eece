/*
 * Handles watch-later results by kind. With 0, the result is cast to Throwable and a failure
 * message is shown; any other kind casts it to String and shows it as a toast.
 */
package app.detail

import androidx.lifecycle.lifecycleScope
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.application.MyApplication
import kotlinx.coroutines.launch

class WatchLaterCallback(
    private val owner: DetailActivityBase,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val err = result as Throwable
                // The lifecycle scope runs this on the main dispatcher and cancels it if the owner
                // activity is destroyed first.
                owner.lifecycleScope.launch { showWatchLaterFailure(err) }
            }
            else -> {
                val msg = result as String
                AppAccess.showToast(MyApplication.appAccess, msg)
            }
        }
    }
}
