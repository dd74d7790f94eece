/*
 * Selects the single list item whose id equals targetId through SelectionManager.select, and
 * returns true only for that item.
 */
package app.data

import adapters.ParentAdapter
import app.media.ListItem
import listeners.ViewListener
import selection.SelectableItem

// Selects the item whose id equals [targetId].
class ItemIdFilter(val targetId: Long, val delegate: SelectionManager) : ViewListener {

    override fun apply(lastParentAdapter: ParentAdapter, item: ListItem, position: Int): Boolean {
        // The cast throws unless every item passed in is a SelectableItem.
        return if ((item as SelectableItem).id == targetId) {
            delegate.select(lastParentAdapter, item, position, false, true)
            true
        } else false
    }
}
