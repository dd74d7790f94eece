/*
 * Matches list items whose itemId equals the given id; listIndex is ignored, and an item that is
 * not a SelectableParentItem throws ClassCastException.
 */
package app.media

import app.adapter.ParentAdapter
import app.items.SelectableParentItem
import app.select.ViewListener

class ItemIdPredicate(
    val itemId: Long
) : ViewListener {
    override fun matches(lastParentAdapter: ParentAdapter, item: ListItem, listIndex: Int): Boolean {
        return (item as SelectableParentItem).itemId == itemId
    }
}
