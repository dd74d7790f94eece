@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.drawer

import android.os.Handler
import android.view.View
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView

/**
 * Click handler for drawer items: forwards the click to the slider's listener,
 * right away or after its configured delay, and closes the drawer when nothing consumed it.
 */
class DrawerItemClickHandler(@JvmField val sliderView: MaterialDrawerSliderView) :
    Function4<View?, B1.c_2, K1.a_2, Int, Boolean> {

    override fun invoke(view: View?, adapter: B1.c_2, item: K1.a_2, position: Int): Boolean {
        sliderView.g()
        sliderView.currentStickyFooterSelection = -1
        sliderView.miniDrawer

        val onDrawerItemClickListener = sliderView.onDrawerItemClickListener
        var consumed = false
        if (onDrawerItemClickListener != null) {
            // With a delay, consumed stays false, so a leaf item reaches the close branch before
            // the listener runs.
            if (sliderView.delayDrawerClickEvent > 0) {
                // Handler() binds to the calling thread's Looper and throws if that thread has
                // none.
                Handler().postDelayed(
                    DeferredTask(onDrawerItemClickListener, view, item, position),
                    sliderView.delayDrawerClickEvent.toLong()
                )
            } else {
                consumed = onDrawerItemClickListener.invoke(view, item, position)
            }
        }
        // an item with sub items never closes the drawer
        if (!(item as J1.c_2).d.isEmpty()) {
            // Forced to true even when the listener returned false.
            consumed = true
        } else if (!consumed) {
            // Reached only for leaf items the listener did not consume.
            sliderView.a()
        }
        return consumed
    }
}
