package app.itemslist

import androidx.fragment.app.FragmentManager
import io.sentry.config.a_2

/**
 * Wraps a fragment-manager call so it can be launched from a coroutine.
 */
class ShowFragmentCoroutine(private val activity: MainActivity) {
    suspend fun run() {
        val fm: FragmentManager = activity.supportFragmentManager
        a_2.r(fm)
    }
}
