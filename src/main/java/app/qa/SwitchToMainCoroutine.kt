/*
 * Switches to the main dispatcher, shows an interstitial ad for the fragment's activity, then
 * posts an event that opens the detail for the ad event's entityId, in that order.
 */
package app.qa

import links.AboutLinks
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.events.EventLaunchDetailByEntityId
import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwitchToMainCoroutine(
    private val fragment: QADetailFragment,
    private val ads: EventLaunchAds
) {
    val run: suspend () -> Unit = {
        withContext(Dispatchers.Main) {
            AdsManager.adsManagerInstance.showInterstitialAds(WeakReference(fragment.requireActivity()))
            AboutLinks.getInstance().post(EventLaunchDetailByEntityId(ads.entityId))
        }
    }
}
