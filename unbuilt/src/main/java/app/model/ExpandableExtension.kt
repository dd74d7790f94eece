/*
 * Keeps each expandable item's sub items in step with the FastAdapter. Expanding inserts a
 * parent's sub items right after it in its ParentAdapter's list, and collapsing removes them
 * again. Expanded state is saved to a Bundle as a list of identifiers and restored by re-expanding
 * the items that match. A new item list or a clear collapses everything first. The expandHelper
 * collector is shared scratch state: collapseAt empties it before collectSubItems fills it, so
 * collapses must not overlap.
 */
package app.model

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.collection.ArraySet
import app.adapters.ParentAdapter
import app.common.AudioState
import app.media.AppHelper
import app.media.Extension
import app.media.FastAdapter
import app.media.ListItem
import app.media.LoadingState
import app.selection.SelectableItem
import factory.FactoryRegistry
import kotlin.math.min

class ExpandableExtension(val fastAdapter: FastAdapter) : Extension {
    val expandHelper = ExpandableCountdownListener()
    val enabled = true

    init {
        // collapseAt casts this set to ArraySet to clear it, so it must stay an ArraySet.
        expandHelper.items = ArraySet<ListItem>()
    }

    override fun onItemsChanged(items: List<ListItem>) {
        collapseAll()
    }

    override fun onItemsRemoved(position: Int, count: Int) {
        // Covers positions position through position + count - 1. For example, position 3 and
        // count 2 visit 3 and 4, collapsing only the expandable ones and sending no payload.
        for (i in position until (position + count)) {
            if (AudioState.isExpandable(fastAdapter.getItem(i))) {
                collapseAt(i, false)
            }
        }
    }

    override fun onRestoreInstanceState(bundle: Bundle?, keySuffix: String) {
        bundle?.let {
            it.getLongArray("bundle_expanded$keySuffix")?.let { longArr ->
                // The item count is re-read after each expansion, since expanding inserts sub items
                var itemCount = fastAdapter.itemCount
                var i = 0
                while (i < itemCount) {
                    // Any item that is not a SelectableItem makes this cast throw a
                    // ClassCastException.
                    val identifier = fastAdapter.getItem(i)?.let { item -> (item as SelectableItem).identifier }
                    if (identifier != null && longArr.contains(identifier)) {
                        expandAt(i, false)
                        itemCount = fastAdapter.itemCount
                    }
                    i++
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSaveInstanceState(bundle: Bundle?, keySuffix: String) {
        if (bundle == null) {
            return
        }
        // Stores the identifiers of every expandable item under "bundle_expanded" plus the suffix,
        // the same key onRestoreInstanceState reads. SwitchLambda kind 0 turns each position into
        // its item, and null items are dropped.
        bundle.putLongArray(
            "bundle_expanded$keySuffix", (0 until fastAdapter.itemCount).asSequence().mapNotNull(
                SwitchLambda(this, 0) as (Int) -> ListItem?
            ).filter(SelectorLambda.expandablePredicate as (ListItem) -> Boolean).map(
                SelectorLambda.identifierSelector as (ListItem) -> Long).toList().toLongArray()
        )
    }

    override fun onClick(view: View, i: Int, fastAdapter: FastAdapter, item: ListItem) {
        val toggle = ExpandToggleLambda(this, i)
        (item as? LoadingState)?.let { toggle.invoke(it) }
    }

    /**
     * Touch and long click need no handling, so both are left empty.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent, fastAdapter: FastAdapter, item: ListItem) { }

    override fun onLongClick(view: View, fastAdapter: FastAdapter, item: ListItem) { }

    override fun onClear() {
        collapseAll()
    }

    fun collapseAll() {
        // Collapse from the last position backwards so earlier positions stay valid
        for (i in (0 until fastAdapter.itemCount)
            .filter { AudioState.isExpandable(fastAdapter.getItem(it)) }
            .toIntArray().reversedArray()) {
            collapseAt(i, false)
        }
    }

    /**
     * Collapses the item at global position i. Sub items are removed only when i is served by a
     * ParentAdapter. collectSubItems sets expandHelper.count to the number of rows to drop. The
     * key at the index AppHelper.findFloorIndex returns for position2 is an offset that turns
     * global positions into indexes in the local list. The offset is 0 when the nested adapter is
     * null or empty. The removal count is capped at what lies after that index. Example: i = 4,
     * offset 2, 6 items, count 5 gives local index 3 and removes min(5, 3) = 3.
     */
    fun collapseAt(i: Int, notify: Boolean) {
        (fastAdapter.getAdapter(i) as? ParentAdapter<*>)?.let {
            val position2 = i + 1
            with(expandHelper) {
                count = 0
                (items as ArraySet<*>).clear()
            }
            fastAdapter.collectSubItems(
                expandHelper,
                i,
                true
            )
            val count = expandHelper.count
            val adapterFastAdapter = it.fastAdapter
            val findFloorIndex =
                if (adapterFastAdapter != null && adapterFastAdapter.itemCount != 0) adapterFastAdapter.parentMap.keyAt(
                    AppHelper.findFloorIndex(
                        adapterFastAdapter.parentMap,
                        position2
                    )
                ) else 0
            val subItems = it.subItems
            val items = subItems.items
            val removeCount = min(
                count, items.size - position2 + findFloorIndex
            )
            for (k in 0 until removeCount) {
                items.removeAt(position2 - findFloorIndex)
            }
            (if (subItems.active) subItems.fastAdapter else null)?.notifyRangeRemoved(
                position2,
                removeCount
            )
        }

        // The collapse payload is sent only when notify is true, even if nothing was removed.
        if (notify) {
            fastAdapter.notifyItemChanged(i, "fa_PAYLOAD_COLLAPSE")
        }
    }

    /**
     * Runs only for a LoadingState that is not already expanded and has sub items. The item is
     * then marked expanded even when no ParentAdapter takes the insertion.
     */
    fun expandAt(i: Int, notify: Boolean) {
        val loadingState: LoadingState? = fastAdapter.getItem(i) as? LoadingState
        loadingState?.let {
            val selectableItem = loadingState as SelectableItem
            if (!selectableItem.expanded) {
                val subItems = selectableItem.subItems
                if (subItems.isNotEmpty()) {
                    val parentAdapter = fastAdapter.getAdapter(i) as? ParentAdapter<*>
                    parentAdapter?.let {
                        val position2 = i + 1
                        if (it.lazy) {
                            // A lazy adapter loads the sub items first. The emptiness check is
                            // then repeated before anything is inserted.
                            it.loader.load(subItems)
                        }
                        if (subItems.isNotEmpty()) {
                            val fastAdapter = it.fastAdapter
                            val adapterOffset: Int =
                                fastAdapter?.getAdapterOffset(it.position) ?: 0

                            val itemList = it.subItems
                            // Inserts at the local index i + 1 minus the offset of the parent
                            // adapter's position, while the insert notification uses the global i
                            // + 1.
                            itemList.items.addAll(position2 - adapterOffset, subItems)
                            (if (itemList.active) itemList.fastAdapter else null)?.notifyRangeInserted(
                                position2,
                                subItems.size
                            )
                        }
                    }
                    selectableItem.expanded = true
                    if (notify) {
                        fastAdapter.notifyItemChanged(i, "fa_PAYLOAD_EXPAND")
                    }
                }
            }
        }


    }


    companion object {
        init {
            // Registers an IntHolder(0) with FactoryRegistry once, when the companion object is
            // first initialized.
            FactoryRegistry.register(
                IntHolder(0)
            )
        }
    }
}
