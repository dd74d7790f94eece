/*
 * Lists what each ad network implementation offers AdsManager. It takes settings through
 * setParams, adds itself to one registry per format through the connect methods, and creates the
 * banner, interstitial and rewarded helpers. It also receives the activity lifecycle and the
 * non-personalized ads choice.
 */
package com.sylerel.medical.app.ads.adsnetworks.base

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.sylerel.medical.app.ads.AdsConst

/**
 * One ad network as AdsManager sees it: it registers itself under the classnames the rules use,
 * then builds the helpers for each format.
 */
interface NetworkManagerBase {
    /**
     * This value is settable, and setParams also supplies it.
     */
    var orderNum: Int
    val network: AdsConst.NETWORKS
    val sponsoredTextVisible: Int

    fun setParams(orderNum: Int, params: String)

    /**
     * Each connect method receives a mutable registry that is shared with the other networks.
     */
    fun connectParams(registeredParams: MutableMap<String, NetworkManagerBase>)
    fun connectBanners(registeredBanners: MutableMap<String, NetworkManagerBase>)
    fun connectInterstitial(registeredInterstitial: MutableMap<String, NetworkManagerBase>)
    fun connectRewarded(registeredRewarded: MutableMap<String, NetworkManagerBase>)

    fun createInterstitial(context: Context, adUnitId: String): InterstitialAdsHelper

    /**
     * Suspends while the banner is created. The implementation reports a later banner failure
     * through the callback, with the AdsFailedHandling that AdsManager should apply.
     */
    suspend fun createBanner(
        activity: Activity,
        parentFrameAds: ViewGroup,
        unitId: String,
        disableAndNextAdsNetwork: (AdsConst.AdsFailedHandling) -> Unit
    ): AdsBannerBaseHelper

    fun createRewarded(context: Context, adUnitId: String): RewardedAdsHelper

    /**
     * Suspends until the network's SDK setup is complete.
     */
    suspend fun init(context: Context)

    fun onPause(activity: Activity)
    fun onResume(activity: Activity)
    fun onDestroy(activity: Activity)

    fun setNonPersonalizedAdsStatus(context: Context, nonPersonalized: Boolean)
}
