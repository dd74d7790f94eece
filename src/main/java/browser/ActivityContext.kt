package browser

import android.app.Activity
import callbacks.ActionCallback
import utils.openUrl

/**
 * Opens links for an activity in the browser; the theme and listeners are kept for an in-app
 * browser tab.
 */
class ActivityContext(val activity: Activity) {
    var darkTheme = false
        private set

    val listeners = ArrayList<ActionCallback>()

    fun setDarkTheme(dark: Boolean) {
        darkTheme = dark
    }

    fun open(url: String) {
        openUrl(activity, url)
    }
}
