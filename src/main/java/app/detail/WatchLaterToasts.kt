package app.detail

import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The toast after a watch-later toggle: added when the link went in, removed when it went out. */
private fun watchLaterText(added: Boolean): String = AppAccess.context().resources.getString(
    if (added) R.string.links_added_to_watch_later else R.string.links_removed_from_watch_later
)

suspend fun showWatchLaterToast(added: Boolean) {
    // Main.immediate runs the body directly when already on the main thread instead of posting it.
    withContext(Dispatchers.Main.immediate) {
        val helper = MyApplication.appAccess
        AppAccess.showToast(helper, watchLaterText(added))
    }
}

/**
 * Same body as showWatchLaterToast; keep both in step.
 */
suspend fun showSheetWatchLaterToast(added: Boolean) {
    withContext(Dispatchers.Main.immediate) {
        val helper = MyApplication.appAccess
        AppAccess.showToast(helper, watchLaterText(added))
    }
}
