/*
 * Builds, on each call, a fill-failure message that embeds the rewarded entry's string form.
 */
package com.sylerel.medical.app.ads

import com.sylerel.medical.app.ads.models.AdsNetworksRewarded

@Suppress("FunctionName")
internal class RewardedFailedMessage(private val rewarded: AdsNetworksRewarded) : () -> String {

    override fun invoke(): String {
        return "fillRewardedAds failed rewarded: $rewarded"
    }
}
