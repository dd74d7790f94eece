/*
 * Passes the activity's support fragment manager to AwardDescriptionLauncher.show. run is
 * suspending, so callers need a coroutine, as the drawer handler provides.
 */
package app.itemslist

import androidx.fragment.app.FragmentManager
import io.sentry.config.AwardDescriptionLauncher

class ShowFragmentCoroutine(private val activity: MainActivity) {
    suspend fun run() {
        val fm: FragmentManager = activity.supportFragmentManager
        AwardDescriptionLauncher.show(fm)
    }
}
