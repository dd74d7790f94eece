/*
 * Toggles the item at a fixed adapter position, collapsing it when it is expanded and expanding it
 * otherwise, and passes along the controller's enabled value.
 */
package app.model

import app.media.LoadingState
import selection.SelectableItem

class ExpandToggleLambda(
    val controller: ExpandableExtension,
    val position: Int,
) : (Any?) -> Any? {
    override operator fun invoke(value: Any?): Any? {
        val fastAdapterViewHolderItem = value as LoadingState
        val payloads = controller.enabled
        val itemAdapter = controller.fastAdapter
        // The item is fetched when the lambda runs, so the toggle acts on whatever occupies that
        // position at that moment.
        val clickedItem = itemAdapter.getItem(position)
        if (clickedItem is LoadingState) {
            val fastAdapterItem = clickedItem as SelectableItem
            if (fastAdapterItem.expanded) {
                controller.collapseAt(position, payloads)
            } else {
                controller.expandAt(position, payloads)
            }
        }
        return Unit
    }
}
