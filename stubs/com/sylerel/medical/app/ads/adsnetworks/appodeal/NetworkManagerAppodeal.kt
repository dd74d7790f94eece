// Stand-in for the app's Appodeal network manager (its class is missing from the tree and the
// Appodeal SDK is not served to this build). It registers under no classname, so rules that name
// Appodeal find no manager and AdsManager skips them.
package com.sylerel.medical.app.ads.adsnetworks.appodeal

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.sylerel.medical.app.ads.AdsConst
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.sylerel.medical.app.ads.adsnetworks.base.InterstitialAdsHelper
import com.sylerel.medical.app.ads.adsnetworks.base.NetworkManagerBase
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper

/**
 * Each create method throws UnsupportedOperationException, and every connect, init, lifecycle and
 * consent method does nothing. The only state is orderNum, which starts at Int.MAX_VALUE and takes
 * the value setParams passes, while the params string is ignored.
 */
class NetworkManagerAppodeal : NetworkManagerBase {
    override var orderNum: Int = Int.MAX_VALUE
    override val network: AdsConst.NETWORKS get() = AdsConst.NETWORKS.APPODEAL
    override val sponsoredTextVisible: Int get() = View.INVISIBLE

    override fun setParams(orderNum: Int, params: String) {
        this.orderNum = orderNum
    }

    override fun connectParams(registeredParams: MutableMap<String, NetworkManagerBase>) {}
    override fun connectBanners(registeredBanners: MutableMap<String, NetworkManagerBase>) {}
    override fun connectInterstitial(registeredInterstitial: MutableMap<String, NetworkManagerBase>) {}
    override fun connectRewarded(registeredRewarded: MutableMap<String, NetworkManagerBase>) {}

    override fun createInterstitial(context: Context, adUnitId: String): InterstitialAdsHelper =
        throw UnsupportedOperationException("Appodeal is not in this build")

    override suspend fun createBanner(
        activity: Activity,
        parentFrameAds: ViewGroup,
        unitId: String,
        disableAndNextAdsNetwork: (AdsConst.AdsFailedHandling) -> Unit
    ): AdsBannerBaseHelper = throw UnsupportedOperationException("Appodeal is not in this build")

    override fun createRewarded(context: Context, adUnitId: String): RewardedAdsHelper =
        throw UnsupportedOperationException("Appodeal is not in this build")

    override suspend fun init(context: Context) {}
    override fun onPause(activity: Activity) {}
    override fun onResume(activity: Activity) {}
    override fun onDestroy(activity: Activity) {}
    override fun setNonPersonalizedAdsStatus(context: Context, nonPersonalized: Boolean) {}
}
