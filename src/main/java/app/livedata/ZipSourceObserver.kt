package app.livedata

import androidx.lifecycle.Observer

/** Stores each value of its source in the slot, then lets the emitter try to pair. */
class ZipSourceObserver(
    val source: PendingValue,
    val emitter: () -> Unit,
    val index: Int,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        source.value = value
        source.hasValue = true
        emitter()
    }
}
