package stats

/** Usage counted for the premium offer: start of the counted period (ms) and events in it. */
object UsageCounters {
    var periodStart: Long = 0L
    var eventCount: Int = 0
}
