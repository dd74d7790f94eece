/*
 * Sets up the drawer slider when invoked. It adds the given items and installs
 * DrawerItemClickHandler, then turns on stable ids. It also marks the activity's current mode as
 * selected and restores any saved drawer state.
 */
package app.itemslist

import android.os.Bundle
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView

class DrawerSetupLambda(
    private val drawerItems: ArrayList<*>,
    private val activity: MainActivity,
    private val savedState: Bundle?
) : Function1<MaterialDrawerSliderView, Unit> {
    override fun invoke(
        slider: MaterialDrawerSliderView
    ) {
        @Suppress("UNCHECKED_CAST")
        slider.itemAdapter.add(drawerItems as List<IDrawerItem<*>>)
        slider.onDrawerItemClickListener = DrawerItemClickHandler(activity)
        slider.hasStableIds = true
        slider.setClickable(true)

        // false keeps the click handler from firing, so the first selection does not restart the
        // loader or refresh the menu.
        slider.setSelection(activity.selectedMode,false)

        slider.setSavedInstance(savedState)
    }
}
