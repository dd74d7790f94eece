/*
 * For kind 0, this Runnable removes the owner's overlay view from a FrameLayout parent and clears
 * the field. Any other kind reposts a kind 0 task through runOnUiThread.
 */
package app.detail

import android.widget.FrameLayout

internal class RemoveViewTask(val owner: DetailActivityBase, val kind: Int) : Runnable {
    override fun run() {
        when(kind) {
            0 -> {
                val overlayLocal = owner.overlayView
                if (overlayLocal != null) {
                    val parentLocal = overlayLocal.parent
                    (parentLocal as? FrameLayout)?.removeView(overlayLocal)
                    // The field is cleared even when the parent is not a FrameLayout and the view
                    // stays attached.
                    owner.overlayView = null
                }
            }
            else -> owner.runOnUiThread(RemoveViewTask(owner, 0))
        }
    }
}
