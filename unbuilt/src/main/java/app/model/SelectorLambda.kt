/*
 * Supplies two shared one-argument functions for saving expanded state. Mode 0 tells whether a
 * ListItem is expandable. Any other mode returns the item's SelectableItem identifier.
 */
package app.model

import app.common.AudioState
import app.media.ListItem
import app.selection.SelectableItem
import kotlin.jvm.internal.Lambda

class SelectorLambda(arity: Int, val mode: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? = when(mode) {
        0 -> { val item = value as ListItem; AudioState.isExpandable(item) }
        else -> { val item = value as ListItem; (item as SelectableItem).identifier }
    }

    companion object {
        @JvmField
        val expandablePredicate = SelectorLambda(1, 0)

        @JvmField
        val identifierSelector = SelectorLambda(1, 1)

    }
}
