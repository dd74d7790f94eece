package app.qa

import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * Keeps the feedback dialog [width] wide once its content is laid out (the window may resize it
 * on the first layout), then stops listening.
 */
class ReasonLayoutListener(
    private val dialog: FeedbackDialogFragment,
    private val width: Int,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        dialog.view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        dialog.dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
