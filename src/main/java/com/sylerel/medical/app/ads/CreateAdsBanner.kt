/*
 * Asks the network manager for a banner on the entry's unit id and returns its helper. A later
 * failure logs the entry, reports it, then advances to the next network.
 */
package com.sylerel.medical.app.ads

import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.sylerel.medical.app.ads.adsnetworks.base.NetworkManagerBase
import com.sylerel.medical.app.ads.models.AdsNetworkBanner

import logging.DebugLog

@Suppress("FunctionName")
internal suspend fun createAdsBanner(
    networkManager: NetworkManagerBase,
    activity: AppCompatActivity,
    parentFrameAds: ViewGroup,
    adsNetworkBanner: AdsNetworkBanner,
    disableAdsNetwork: (AdsNetworkBanner, AdsConst.AdsFailedHandling) -> Unit,
    nextAdsNetwork: () -> Unit
): AdsBannerBaseHelper {

    return networkManager.createBanner(activity, parentFrameAds, adsNetworkBanner.params.unitId) { adsFailingReason ->
        DebugLog.d<AdsManager> { adsNetworkBanner.classname }
        // The failure is reported before advancing, so any state the handler changes is in place
        // when the next network is tried.
        disableAdsNetwork(adsNetworkBanner, adsFailingReason)
        nextAdsNetwork()
    }
}
