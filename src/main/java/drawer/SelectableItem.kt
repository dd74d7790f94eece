package drawer

/** A drawer item, as the click handler sees it (MaterialDrawer's item type). */
typealias SelectableItem = com.mikepenz.materialdrawer.model.interfaces.IDrawerItem<*>
