package app.livedata

/** One side of a pair being zipped: its latest value, and whether it has arrived. */
open class PendingValue {
    var value: Any? = null
    var hasValue = false
}
