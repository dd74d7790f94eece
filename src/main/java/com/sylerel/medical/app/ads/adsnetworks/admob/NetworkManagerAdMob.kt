/*
 * Connects AdMob to the app's generic ad-network layer. It registers itself under fixed keys for
 * params, banners, interstitials and rewarded ads, and creates the AdMob helper for each format.
 * init suspends until the SDK's completion callback resumes it through InitCompletionListener.
 * Lifecycle and consent hooks do nothing here.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.MobileAds
import com.sylerel.medical.app.ads.AdsConst
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.sylerel.medical.app.ads.adsnetworks.base.InterstitialAdsHelper
import com.sylerel.medical.app.ads.adsnetworks.base.NetworkManagerBase
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.DebugLog

class NetworkManagerAdMob : NetworkManagerBase {
    /**
     * Int.MAX_VALUE is the order until setParams supplies a real one; the params string is
     * ignored.
     */
    override var orderNum: Int = Int.MAX_VALUE

    override val network: AdsConst.NETWORKS
        get() = AdsConst.NETWORKS.ADMOB

    /**
     * INVISIBLE hides the sponsored label but keeps its layout space, unlike GONE.
     */
    override val sponsoredTextVisible: Int
        get() = View.INVISIBLE

    override fun setParams(orderNum: Int, params: String) {
        this.orderNum = orderNum
    }

    override fun connectParams(registeredParams: MutableMap<String, NetworkManagerBase>) {
        registeredParams["AdsHelperAdMob"] = this
    }

    override fun connectBanners(registeredBanners: MutableMap<String, NetworkManagerBase>) {
        registeredBanners["AdsBannerAdMobHelper"] = this
    }

    override fun connectInterstitial(registeredInterstitial: MutableMap<String, NetworkManagerBase>) {
        registeredInterstitial["InterstitialAdsHelperAdMob"] = this
    }

    override fun connectRewarded(registeredRewarded: MutableMap<String, NetworkManagerBase>) {
        registeredRewarded["RewardedAdsHelperAdMob"] = this
    }

    override fun createInterstitial(context: Context, adUnitId: String): InterstitialAdsHelper {
        return InterstitialAdsHelperAdMob(context, adUnitId)
    }

    override suspend fun createBanner(
        activity: Activity,
        parentFrameAds: ViewGroup,
        unitId: String,
        disableAndNextAdsNetwork: (AdsConst.AdsFailedHandling) -> Unit
    ): AdsBannerBaseHelper {
        // The banner helper is built on the main thread because it works with the activity's
        // views.
        return withContext(Dispatchers.Main) {
            AdsBannerAdMobHelper(activity, parentFrameAds, unitId, disableAndNextAdsNetwork)
        }
    }

    override fun createRewarded(context: Context, adUnitId: String): RewardedAdsHelper {
        return RewardedAdsHelperAdMob(context, adUnitId)
    }

    override suspend fun init(context: Context) {
        if (DebugLog.isLoggable(Log.INFO)) Log.i("NetworkManagerAdMob", "AdMob:: init")
        // initialize is called from the IO dispatcher. The coroutine stays suspended until the
        // listener resumes it, and an error raised inside the listener is rethrown here.
        withContext(Dispatchers.IO) {
            suspendCoroutine<Unit> { continuation ->
                MobileAds.initialize(context, InitCompletionListener(continuation))
            }
        }
    }

    override fun onPause(activity: Activity) {
        // не требуется в AdMob
    }

    override fun onResume(activity: Activity) {
        // не требуется в AdMob
    }

    override fun onDestroy(activity: Activity) {
        // не требуется в AdMob
    }

    override fun setNonPersonalizedAdsStatus(context: Context, nonPersonalized: Boolean) {
        // не требуется в AdMob
    }
}
