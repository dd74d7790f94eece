package app.detail

import androidx.lifecycle.lifecycleScope
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.application.MyApplication
import kotlinx.coroutines.launch

class WatchLaterCallback(
    private val owner: DetailActivityBase,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * Kind 0 expects a Throwable and any other kind expects a String. An argument of the wrong
     * type throws ClassCastException.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val err = p1 as Throwable
                owner.lifecycleScope.launch { showWatchLaterFailure(err) }
            }
            else -> {
                val msg = p1 as String
                AppAccess.showToast(MyApplication.appAccess, msg)
            }
        }
    }
}
