package app.web

import android.app.Activity
import android.content.Intent

/**
 * Opens a page in the app's own page screen (WebPageActivity). Pages from the app's assets
 * (file:///android_asset/...) open only there: browser tabs can't read them.
 */
class ActivityContext(val activity: Activity) {
    private var nightMode = false

    /** Shows the page in the dark theme. */
    fun setNightMode(night: Boolean) {
        nightMode = night
    }

    fun openUrl(url: String) {
        val intent = Intent(activity, WebPageActivity::class.java)
        intent.putExtra(WebPageActivity.EXTRA_URL, url)
        intent.putExtra(WebPageActivity.EXTRA_NIGHT_MODE, nightMode)
        activity.startActivity(intent)
    }
}
