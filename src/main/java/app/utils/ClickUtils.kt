package app.utils

import android.os.SystemClock
import android.view.View

object ClickUtils {
    private const val MIN_INTERVAL_MS = 600L

    /** Sets a click listener that ignores clicks coming within intervalMs of the last one taken. */
    @JvmStatic
    fun setThrottledClickListener(view: View, intervalMs: Long, onClick: (View) -> Unit) {
        var lastClick = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= intervalMs) {
                lastClick = now
                onClick(it)
            }
        }
    }

    /** Sets [listener] on [view], dropping a second tap that comes within 600 ms of the first. */
    fun setSafeClick(view: View, listener: View.OnClickListener) {
        setThrottledClickListener(view, MIN_INTERVAL_MS) { listener.onClick(it) }
    }
}
