package clicks

import android.os.SystemClock
import android.view.View

/** Runs block on a click, ignoring clicks within intervalMillis of the last one it ran. */
fun View.onThrottledClick(intervalMillis: Long, block: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= intervalMillis) {
            last = now
            block()
        }
    }
}
