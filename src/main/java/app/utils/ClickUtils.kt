package app.utils

import android.os.SystemClock
import android.view.View

object ClickUtils {
    private const val MIN_INTERVAL_MS = 600L

    /** Sets [listener] on [view], dropping a second tap that comes within 600 ms of the first. */
    fun setSafeClick(view: View, listener: View.OnClickListener) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= MIN_INTERVAL_MS) {
                last = now
                listener.onClick(it)
            }
        }
    }
}
