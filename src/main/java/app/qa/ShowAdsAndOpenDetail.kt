package app.qa

import links.AboutLinks
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.events.EventLaunchDetailByEntityId
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import java.lang.ref.WeakReference

/**
 * Shows an interstitial ad and then posts the event that opens the detail screen for the
 * entity of [ads].
 */
suspend fun showAdsAndOpenDetail(
  fragment: QAFragmentAddQuestion,
  ads: EventLaunchAds,
) {
  // The activity is passed through a WeakReference, not held directly.
  AdsManager.adsManagerInstance.showInterstitialAds(WeakReference(fragment.requireActivity()))
  // The detail event is posted only after showInterstitialAds returns.
  AboutLinks.getInstance().post(EventLaunchDetailByEntityId(ads.entityId))
}
