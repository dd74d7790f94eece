/*
 * Counts interstitials shown as articles open, driven by the fullscreen-ads cycle counter. open()
 * bumps the counter, launches showInterstitialAds, dismisses any dialog it raised and waits for
 * the call to end. Each step therefore starts with no ad on screen.
 */
package com.sylerel.medical.app.ads

import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {

    /** One opened article: the counter goes up, then the app asks for an interstitial. */
    private fun open(activity: androidx.appcompat.app.AppCompatActivity, manager: AdsManager) {
        PreferencesHelper.incFullscreenAdsCycleCount(activity)
        val job = activity.lifecycleScope.launch { manager.showInterstitialAds(WeakReference(activity)) }
        // Waits for either outcome: the call ends with no ad, or an ad dialog is up and the call
        // stays pending until it is dismissed.
        waitUntil { job.isCompleted || ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss()
        waitUntil { job.isCompleted }
    }

    @Test
    fun interstitialEveryCycleAsTheCountersSay() {
        val activity = startedActivity()
        val manager = initAds(activity)
        // Defaults: 3 chances since install, then one ad every 3 chances.
        val shownAfter = (1..6).map { open(activity, manager); ShadowDialog.getShownDialogs().size }

        // Traced: opens 1 and 2 show nothing and open 3 shows the first ad. After that every third
        // open adds one, so open 6 shows the second.
        assertEquals(listOf(0, 0, 1, 1, 1, 2), shownAfter)
    }

    @Test
    fun aShowThatFailsEndsAndTheNextAdShows() {
        val activity = startedActivity()
        val manager = initAds(activity)
        repeat(2) { open(activity, manager) }
        PreferencesHelper.incFullscreenAdsCycleCount(activity)
        val first = activity.lifecycleScope.launch { manager.showInterstitialAds(WeakReference(activity)) }
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The ad is already on screen when a second show asks for it: the SDK refuses that show.
        val second = activity.lifecycleScope.launch { manager.showInterstitialAds(WeakReference(activity)) }
        waitUntil { second.isCompleted }
        ShadowDialog.getLatestDialog().dismiss()
        waitUntil { first.isCompleted }
        repeat(3) { open(activity, manager) }

        // The refused show adds no dialog and does not stall the cycle. The ads at counts 3 and 6
        // make two.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun noInterstitialForPremium() {
        val activity = startedActivity()
        val manager = initAds(activity)
        buyPremium(activity)
        repeat(4) { open(activity, manager) }

        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }
}
