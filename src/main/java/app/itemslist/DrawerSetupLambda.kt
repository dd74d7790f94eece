package app.itemslist

import android.os.Bundle
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView

/**
 * Configures the drawer slider with its items, click handler, selection and saved state.
 */
class DrawerSetupLambda(
    private val drawerItems: ArrayList<*>,
    private val activity: MainActivity,
    private val savedState: Bundle?
) : Function1<MaterialDrawerSliderView, Unit> {
    override fun invoke(
        v: MaterialDrawerSliderView
    ) {
        @Suppress("UNCHECKED_CAST")
        v.itemAdapter.add(drawerItems as List<IDrawerItem<*>>)
        v.onDrawerItemClickListener = DrawerItemClickHandler(activity)
        v.hasStableIds = true
        v.setClickable(true)

        // Selects the current mode's item without firing the click handler.
        v.setSelection(activity.selectedMode,false)

        // savedState is null on first creation.
        v.setSavedInstance(savedState)
    }
}
