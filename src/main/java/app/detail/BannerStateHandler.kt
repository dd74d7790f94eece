/*
 * Applies one AdsManager banner state to the DetailActivity's adFrame container: it hides the
 * banner, shows it, or asks for consent first and then shows it. Hide, offline and post-consent
 * actions go through DetailActivity.runBannerAction. The ShowBanner state calls AdsManager
 * directly with the activity's forcedLifecycleManager. The offline and post-consent cases launch
 * showBanner in the activity's lifecycleScope instead of the caller's coroutine.
 */
package app.detail

import android.util.Log
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import logging.DebugLog
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import java.util.Objects
import kotlinx.coroutines.launch

internal suspend inline fun bannerStateHandler(activity: DetailActivity, bannerState: AdsManager.StateAdsBanner) {
    try {
        // Without an adFrame in the layout, the function does nothing, though the finally block
        // still runs.
        val adFrame = activity.findViewById<ViewGroup>(com.soft24hours.dictionaries.dictionary6.R.id.adFrame) ?: return
        when (bannerState) {
            AdsManager.StateAdsBanner.HideBanner -> {
                DetailActivity.runBannerAction(activity) {
                    AdsManager.adsManagerInstance.hideBanner(adFrame)
                }
            }

            // Init, and any state not listed, leaves the banner as it is.
            AdsManager.StateAdsBanner.Init -> {}
            AdsManager.StateAdsBanner.ShowBanner -> {
                AdsManager.adsManagerInstance.showBanner(activity, adFrame, activity.forcedLifecycleManager)
            }

            AdsManager.StateAdsBanner.Offline -> {
                DetailActivity.runBannerAction(activity) {
                    activity.lifecycleScope.launch {
                        AdsManager.adsManagerInstance.showBanner(activity, adFrame, activity.forcedLifecycleManager)
                    }
                }
            }

            AdsManager.StateAdsBanner.ShowConsent -> {
                // Once the consent form is done, the banner is shown with the default lifecycle handling
                ConsentManager.getInstance(activity).showConsentForm(activity) { _ ->
                    DetailActivity.runBannerAction(activity) {
                        activity.lifecycleScope.launch {
                            AdsManager.adsManagerInstance.showBanner(activity, adFrame)
                        }
                    }
                }
            }

            else -> {}
        }
    } finally {
        if (DebugLog.isLoggable(Log.DEBUG)) {
            Objects.toString(bannerState)
        }
    }
}
