/*
 * Applies a banner failure to the entry in the manager's current rules with the same unit id, so
 * the rules entry is changed, not the argument.
 */
package com.sylerel.medical.app.ads

import com.sylerel.medical.app.ads.models.AdsNetworkBanner

@Suppress("FunctionName")
internal class BannerDisableAdsNetwork(private val manager: AdsManager) :
    (AdsNetworkBanner, AdsConst.AdsFailedHandling) -> Unit {

    override fun invoke(adsNetworkBanner: AdsNetworkBanner, adsFailedHandling: AdsConst.AdsFailedHandling) {
        // currentRules must be set before this runs or the !! throws; an unknown unit id changes
        // nothing.
        val banner = manager.currentRules!!.adsNetworksBanner.find { it.params.unitId == adsNetworkBanner.params.unitId }
        // Retry stamps the time and counts the error, Recreate changes nothing, and Fatal disables
        // the entry.
        if (banner != null) when (adsFailedHandling) {
            AdsConst.AdsFailedHandling.Retry -> {
                banner.lastErrorTime = System.currentTimeMillis()
                ++banner.errorCount
            }
            AdsConst.AdsFailedHandling.Recreate -> {
            }
            AdsConst.AdsFailedHandling.Fatal -> {
                banner.disabled = true
            }
        }
    }
}
