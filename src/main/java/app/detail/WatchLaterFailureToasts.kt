/*
 * Builds a localized failure message from the error and shows it as a toast on the main thread.
 */
package app.detail

import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showWatchLaterFailure(error: Throwable) {
    // The error's message is formatted into the string resource, and a null message becomes
    // "Unknown error".
    val string = AppAccess.context().resources.getString(
        R.string.links_failed_add_watch_later,
        (error.message ?: "Unknown error")
    )
    // Main.immediate skips a redispatch when the caller is already on the main thread, and the
    // text is built before the switch.
    withContext(Dispatchers.Main.immediate) {
        AppAccess.showToast(MyApplication.appAccess, string)
    }
}

/**
 * Same as showWatchLaterFailure; change both together.
 */
suspend fun showDetailWatchLaterFailure(error: Throwable) {
    val string = AppAccess.context().resources.getString(
        R.string.links_failed_add_watch_later,
        (error.message ?: "Unknown error")
    )
    withContext(Dispatchers.Main.immediate) {
        AppAccess.showToast(MyApplication.appAccess, string)
    }
}
