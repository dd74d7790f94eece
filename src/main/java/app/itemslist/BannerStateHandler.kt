/*
 * Turns an ads banner state into an action on the activity's adFrame view. HideBanner hides the
 * banner, and ShowBanner shows it at once. Offline shows the startup dialogs before the banner.
 * ShowConsent does the same only once the consent form has finished.
 */
package app.itemslist

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import logging.DebugLog
import kotlinx.coroutines.launch

internal suspend fun handleBannerState(activity: ItemsListActivity, state: AdsManager.StateAdsBanner) {
    try {
        // If the layout has no adFrame view, the state is ignored and only the finally block runs.
        val frame =
            activity.findViewById<ViewGroup>(com.soft24hours.dictionaries.dictionary6.R.id.adFrame)
        frame?.let {
            if (state == AdsManager.StateAdsBanner.HideBanner) {
                // Hiding runs inside launchCancelling, while ShowBanner below calls showBanner
                // directly from this suspend function.
                activity.launchCancelling {
                    AdsManager.adsManagerInstance.hideBanner(
                        frame
                    )
                }
            } else if (state == AdsManager.StateAdsBanner.Init) {

            } else if (state == AdsManager.StateAdsBanner.ShowBanner) {
                // Init falls through with no effect on the frame.
                AdsManager.adsManagerInstance.showBanner(activity, frame)
            } else if (state == AdsManager.StateAdsBanner.Offline) {
                // The dialogs come first and the banner second, in order within a single
                // lifecycleScope coroutine.
                activity.launchCancelling {
                    activity.lifecycleScope.launch {
                        with(ItemsListActivity) { activity.showStartupDialogs() }
                        AdsManager.adsManagerInstance.showBanner(activity, frame)
                    }
                }
            } else if (state == AdsManager.StateAdsBanner.ShowConsent) {
                // The dialogs-then-banner sequence is deferred to the consent form's completion
                // callback.
                ConsentManager.getInstance(activity).showConsentForm(activity) {
                    activity.launchCancelling {
                        activity.lifecycleScope.launch {
                            with(ItemsListActivity) { activity.showStartupDialogs() }
                            AdsManager.adsManagerInstance.showBanner(activity, frame)

                        }
                    }
                }
            }
        }
    } finally {
        // Runs whether a branch finishes or throws.
        DebugLog.level
        DebugLog.log(3)
    }
}
