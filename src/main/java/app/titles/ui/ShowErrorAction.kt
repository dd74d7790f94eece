/*
 * Turns a failure into a localized message about removing an item from the watch-later list, then
 * shows that message as a toast on the main thread.
 */
package app.titles.ui

import com.appodeal.ads.utils.reflection.AppAccess
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShowErrorAction(private val error: Throwable) {
    suspend operator fun invoke() {
        val resources = AppAccess.context().resources
        // If the throwable has no message, the "Unknown error" fallback still fills the format
        // argument.
        val errorMessage = resources.getString(
            R.string.links_failed_remove_watch_later,
            error.message ?: "Unknown error"
        )

        // Toasts have to be shown from the main thread; the immediate dispatcher runs the block at
        // once, without re-dispatching, when the caller is already there.
        withContext(Dispatchers.Main.immediate) {
            ShowToastAction(errorMessage).invoke()
        }
    }
}
