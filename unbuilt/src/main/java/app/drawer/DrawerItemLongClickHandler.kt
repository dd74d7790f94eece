package app.drawer

import android.view.View
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView

/**
 * Long-click handler for drawer items: forwards to the slider's long-click listener, if any.
 */
class DrawerItemLongClickHandler(@JvmField val drawerSliderView: MaterialDrawerSliderView) :
    Function4<View, B1.c_2, K1.a_2, Int, Boolean> {

    override fun invoke(view: View, adapter: B1.c_2, item: K1.a_2, position: Int): Boolean {
        val onDrawerItemLongClickListener = drawerSliderView.onDrawerItemLongClickListener
        // When no listener is set, the long click is reported as not consumed.
        return onDrawerItemLongClickListener?.invoke(view, item, position) ?: false
    }
}
