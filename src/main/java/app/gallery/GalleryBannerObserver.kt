/*
 * Keeps the gallery's ad banner in step with the ad manager's banner state flow. While the
 * activity is at least CREATED, each emitted state cancels the activity's previous bannerStateJob
 * and starts a new one in its lifecycle scope, so only the latest state is acted on. That job
 * looks up the ad frame and, depending on the state, hides the banner, shows it, or shows the
 * consent form first.
 */
package app.gallery

import android.util.Log
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import logging.DebugLog
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class GalleryBannerObserver(private val activity: GalleryActivity) {

    suspend operator fun invoke() {
        // Suspends the caller until the activity is destroyed, collecting only while it is at
        // least CREATED.
        activity.repeatOnLifecycle(Lifecycle.State.CREATED) {
            AdsManager.adsManagerInstance.stateAdsBanner.collect(object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {
                    // Values other than StateAdsBanner make this cast throw, which ends
                    // collection.
                    val state = value as AdsManager.StateAdsBanner;
                    // debug-level trace of the banner state
                    if (DebugLog.isLoggable(Log.DEBUG)) state.toString()
                    activity.bannerStateJob?.cancel()
                    activity.bannerStateJob = activity.lifecycleScope.launch {
                        try {
                            // Without an adFrame view in the layout, the state is ignored.
                            activity.findViewById<ViewGroup>(R.id.adFrame)?.let {
                                if (state == AdsManager.StateAdsBanner.HideBanner) {
                                    activity.launchCancelling {
                                        AdsManager.adsManagerInstance.hideBanner(it);
                                    }
                                } else if (state == AdsManager.StateAdsBanner.Init) {
                                } else if (state == AdsManager.StateAdsBanner.ShowBanner) {
                                    AdsManager.adsManagerInstance.showBanner(activity, it)
                                } else if (state == AdsManager.StateAdsBanner.Offline) {
                                    activity.launchCancelling { activity.lifecycleScope.launch { AdsManager.adsManagerInstance.showBanner(activity, it) } }
                                } else if (state == AdsManager.StateAdsBanner.ShowConsent) {
                                    // The form's result is ignored: whatever the user chooses, the
                                    // banner is requested afterwards.
                                    ConsentManager.getInstance(activity).showConsentForm(activity) { _ ->
                                        activity.launchCancelling { activity.lifecycleScope.launch { AdsManager.adsManagerInstance.showBanner(activity, it) } }
                                    }
                                }
                            }
                        } finally {
                            if (DebugLog.isLoggable(Log.DEBUG)) state.toString()
                        }
                    }
                }
            })
        }
    }

}
