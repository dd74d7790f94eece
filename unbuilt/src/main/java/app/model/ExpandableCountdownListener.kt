package app.model

import adapters.ParentAdapter
import androidx.collection.ArraySet
import app.media.ListItem
import app.media.LoadingState
import app.task.CompletionTask
import listeners.ViewListener
import work.WorkItem

/**
 * Collapses expanded items it is handed, adding up their sub-items; also serves as a plain counter.
 */
class ExpandableCountdownListener : ViewListener {
    /** Running count */
    var count: Int = 0

    /** Collected items, or other state set by the constructor */
    var items: Any? = null

    constructor(task: WorkItem, count: Int) {
        items = task
        this.count = count
    }

    constructor(mode: Int) {
        when (mode) {
            3 -> count = 0
            else -> {
                count = 0
                items = StringBuilder()
            }
        }
    }

    constructor(text: String) {
        count = -1
        items = text
    }

    constructor()

    @Synchronized
    fun increment() {
        count++
    }

    /** Runs the completion task once the count drops to zero. */
    @Synchronized
    fun decrement() {
        // Runs the task on every decrement that leaves count at or below zero, not only on the
        // first crossing.
        if (--count <= 0) {
            (items as CompletionTask?)?.run()
        }
    }

    /**
     * Returns true only when position is valid and items already holds entries. Otherwise the item
     * is collapsed if it is expanded.
     */
    override fun intercept(lastParentAdapter: ParentAdapter, item: ListItem, position: Int): Boolean {
        if (position == -1) {
            return false
        }
        // items must be an ArraySet here. Other constructors store other types, which would make
        // this cast throw.
        if ((items as ArraySet<*>).isEmpty()) {
            CallbackLambda(this, item, 0).let {
                val pItem = item as? LoadingState
                pItem?.let { pItem ->
                    it(pItem)
                }
            }
            return false
        }
        return true
    }
}
