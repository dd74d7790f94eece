/*
 * Shows a rewarded ad for the image-search placement through the ads manager and passes the
 * outcome to the fragment's view model. A failure becomes an error event carrying the ad's
 * message, and a success becomes an ads-disabled event.
 */
package app.imagesearch

import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment

internal class ShowRewardedAd(private val fragment: DetailFragment) {
    suspend operator fun invoke() {
        val rewardStatus = AdsManager.adsManagerInstance.showRewardedAds(
            fragment.requireActivity(),
            AdsManager.Companion.Place.SearchByImageServiceV2
        )
        // Any other reward status sends no event.
        if (rewardStatus is RewardedAdsHelper.RewardStatus.Failed) {
            fragment.viewModel.onEvent(
                ErrorEvent(
                    rewardStatus.message
                )
            )
        } else if (rewardStatus is RewardedAdsHelper.RewardStatus.Success) {
            fragment.viewModel.onEvent(AdsDisabledEvent)
        }
    }
}
