package stats

import com.sylerel.medical.app.data.models.StaticData

/** Usage counted for the premium offer: start of the counted period (ms), the first start, and the app's starts in it. */
object UsageCounters {
    val periodStart: Long get() = StaticData.firstStartTime()
    val eventCount: Int get() = StaticData.startCount()
}
