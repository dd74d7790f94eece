/*
 * Drives ads startup as the app does, through consent and initAds, and checks the banner state it
 * reaches and whether a rewarded ad loads. The three cases are default rules, unreadable rules and
 * a premium user. initAds gives each test a fresh AdsManager singleton, so no state carries over.
 */
package com.sylerel.medical.app.ads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsManagerInitTest {

    @Test
    fun consentDoneStartsAdsFromDefaultRules() {
        val activity = startedActivity()
        val manager = initAds(activity)

        assertNotEquals(AdsManager.StateAdsBanner.HideBanner, manager.stateAdsBanner.value)
        // The default rules name AdMob's rewarded helper; its ad loads on the main thread.
        waitUntil { manager.getRewardedAds() != null }
    }

    @Test
    fun unreadableRulesLeaveInitWithoutNetworkAds() {
        val activity = startedActivity()
        // Set before initAds so the manager meets the broken rules text during init, after which
        // no rewarded ad is expected.
        app().manager.adsNetworksData = "not json"
        val manager = initAds(activity)

        assertNull(manager.getRewardedAds())
    }

    @Test
    fun premiumHidesTheBannerAndSkipsInit() {
        val activity = startedActivity()
        buyPremium(activity)
        val manager = initAds(activity)

        assertEquals(AdsManager.StateAdsBanner.HideBanner, manager.stateAdsBanner.value)
        assertNull(manager.getRewardedAds())
    }
}
