/*
 * Starts two rewarded shows for the same place back to back. The second is refused by the ad SDK
 * while the first ad is up, and the test checks that it completes with the failed-show status
 * carrying the app's message.
 */
package com.sylerel.medical.app.ads

import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedShowTest {
    @Test
    fun aShowThatFailsEndsWithTheFailedShowMessage() {
        val activity = startedActivity()
        val manager = initAds(activity)
        waitUntil { manager.getRewardedAds() != null }
        // The ad is already on screen when a second show asks for it: the SDK refuses that show.
        GlobalScope.async(kotlinx.coroutines.Dispatchers.Main, CoroutineStart.UNDISPATCHED) {
            manager.showRewardedAds(activity, AdsManager.Companion.Place.History)
        }
        val second = GlobalScope.async(kotlinx.coroutines.Dispatchers.Main, CoroutineStart.UNDISPATCHED) {
            manager.showRewardedAds(activity, AdsManager.Companion.Place.History)
        }
        waitUntil { second.isCompleted }
        assertEquals(RewardedAdsHelper.RewardStatus.Failed(activity.getString(R.string.rewarded_failed_show)),
            second.getCompleted())
    }
}
