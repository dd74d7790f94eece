/*
 * Collects the application's init events and turns each one into an ads-manager state change. A
 * ready event either asks for the consent form, or, while the manager is not yet initialized,
 * parses the rules JSON into a list of maps and sets up networks and interstitial and rewarded
 * ads. It then marks the manager initialized and asks for a banner. A not-ready event starts
 * cross-promo and marks banners offline.
 */
package com.sylerel.medical.app.ads

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylerel.medical.app.application.MyApplication
import kotlinx.coroutines.flow.update
import logging.DebugLog

private const val AdsInitErrorMessage =
    "An error occurred during processing in AdsManager. This operation is unexpected."

private suspend fun collectAdsInit(
    manager: AdsManager,
    needConsentFormShow: Boolean,
    context: Context
) {
    MyApplication.d().getEvents().initEvents.collect { isReady ->
        // проверка уровня логирования DEBUG
        DebugLog.isLoggable(3)

        if (isReady) {
            try {
                if (needConsentFormShow) {
                    manager._stateAdsBanner.update { AdsManager.StateAdsBanner.ShowConsent }
                } else if (!manager.isInit) {
                    val itemsListType = object : TypeToken<List<Map<String, Any>>>() {}.type
                    val config = MyApplication.d().getConfig()
                    val rules = config.rules
                    val length = rules.length
                    // An empty rules string leaves isInit false with no state change, so a later
                    // ready event tries again.
                    if (0 < length) {
                        try {
                            manager.adsNetworksRules = Gson().fromJson(rules, itemsListType)
                            manager.currentRules = manager.rules
                            manager.initializeAdsNetworks(context)
                            manager.fillInterstitialAdsNetworks(context)
                            manager.fillRewardedAds(context)
                            manager.isInit = true
                            manager._stateAdsBanner.update { AdsManager.StateAdsBanner.ShowBanner }
                        } catch (e: Throwable) {
                            // Any parse or setup failure is logged and reported, and isInit stays
                            // false, so the next ready event retries.
                            DebugLog.e("AdsManager", e) { AdsInitErrorMessage }
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }
            } finally {
                // Runs after every ready event, including consent requests and failures.
                manager.isRunning = false
            }
        } else {
            manager.launchInitCrosspromo()
            manager._stateAdsBanner.update { AdsManager.StateAdsBanner.Offline }
        }

        // проверка уровня логирования DEBUG
        if (DebugLog.isLoggable(3)) {
            manager.isInit
        }
    }
}
