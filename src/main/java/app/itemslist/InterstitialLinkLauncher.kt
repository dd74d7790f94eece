/*
 * Opens a link from the list behind an interstitial ad. It shows progress on the main thread, then
 * asks the ad manager for an interstitial and sends the link on by its type. Progress is hidden at
 * the end. Type ordinals 2 and 3 go through an in-app opener with a result listener, ordinal 1
 * goes to openUrl, and every other ordinal opens DetailActivity with the URL in the "url" extra.
 */
package app.itemslist

import android.content.Intent
import app.detail.LinkInfo
import browser.ActivityContext
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.events.EventLaunchFromLink
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.openUrl

class InterstitialLinkLauncher(
    private val activity: MainActivity,
    private val linkInfo: LinkInfo
) {
    suspend fun launch() {
        // Main.immediate runs the UI call at once when already on the main thread and switches to
        // it otherwise.
        withContext(Dispatchers.Main.immediate) {
            activity.showProgress()
        }

        // Show interstitial ad
        AdsManager.adsManagerInstance.showInterstitialAds(WeakReference(activity))

        // Create and process event
        val event = EventLaunchFromLink(linkInfo.type, linkInfo.externalUrl)
        when (event.type.ordinal) {
            2, 3 -> {
                val opener = ActivityContext(activity)
                // A mutable boolean holder, set to true, that is shared with the listener. Any
                // change the listener makes is visible through this same object.
                val isFirstResult = Ref.BooleanRef()
                isFirstResult.element = true
                // Dark theme is used for any theme value other than 0.
                opener.setDarkTheme(StaticData.theme != 0)
                val listener = LinkResultListener(isFirstResult, activity, opener)
                // The opener keeps a single result listener
                opener.listeners.clear()
                opener.listeners.add(listener)
                opener.open(event.url)
            }
            1 -> openUrl(activity, event.url)
            else -> {
                val intent = Intent(activity, DetailActivity::class.java)
                    .apply { putExtra("url", event.url) }
                activity.startActivity(intent)
            }
        }

        withContext(Dispatchers.Main.immediate) {
            activity.hideProgress()
        }
    }
}
