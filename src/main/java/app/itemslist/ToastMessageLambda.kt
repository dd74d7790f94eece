package app.itemslist

import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

/**
 * Forwards a message to the application's message helper; both modes behave the same.
 */
internal class ToastMessageLambda(
    private val activity: ItemsListActivity,
    private val mode: Int,
) : (String) -> Unit {
    override fun invoke(message: String) {
        // Both branches make the identical call, so the value of mode never changes the outcome.
        when (mode) {
            0 -> AppAccess.showToast(MyApplication.appAccess, message)
            else -> AppAccess.showToast(MyApplication.appAccess, message)
        }
    }
}
