package app.detail

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Each branch casts value to the type its kind expects, and a mismatch throws ClassCastException.
 */
class PreviewSheetCallback(
    private val owner: LinkInfoBottomSheet,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val throwable = value as Throwable
                owner.lifecycleScope.launch { showWatchLaterFailure(throwable) }
            }
            else -> {
                val view = value as View
                owner.onButtonClick(view)
            }
        }
    }
}
