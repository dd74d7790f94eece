package app.detail

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Each branch casts p1 to the type its kind expects, and a mismatch throws ClassCastException.
 */
class ViewEventHandlerLambda(
    private val owner: LinkInfoBottomSheet,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val throwable = p1 as Throwable
                owner.lifecycleScope.launch { ShowFailureMessageLambda(throwable) }
            }
            else -> {
                val v = p1 as View
                owner.onButtonClick(v)
            }
        }
    }
}
