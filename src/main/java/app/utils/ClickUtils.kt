package app.utils

import android.os.SystemClock
import android.view.View

object ClickUtils {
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
}
