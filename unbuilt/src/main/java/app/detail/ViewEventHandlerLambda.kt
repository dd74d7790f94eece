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
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val throwable = p1 as Throwable
                owner.lifecycleScope.launch { ShowFailureMessageLambda(throwable) }
            }
            1 -> {
                val detailUi = p1 as DetailUiState
                // This work is cancelled with the sheet's lifecycle. A blank title or url keeps
                // the current text.
                owner.lifecycleScope.launch {
                    with(owner) {
                        if (detailUi.title.isNotBlank()) tvItemName.text = detailUi.title
                        if (detailUi.url.isNotBlank()) tvItemLink.text = detailUi.url
                        detailUi.iconRes?.let(imgDetail::setImageResource)
                    }
                }
            }
            2 -> {
                val v = p1 as View
                owner.onButtonClick(v)
            }
            else -> {
                val v = p1 as View
                owner.onButtonClick(v)
            }
        }
        // The result is always Unit.
        return Unit
    }
}
