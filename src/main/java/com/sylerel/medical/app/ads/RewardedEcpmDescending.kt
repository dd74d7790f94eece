/*
 * Sorts rewarded networks by ecpm, highest first, by swapping the compareValues arguments.
 */
package com.sylerel.medical.app.ads

import com.sylerel.medical.app.ads.models.AdsNetworksRewarded

internal class RewardedEcpmDescending : Comparator<AdsNetworksRewarded> {

    override fun compare(a: AdsNetworksRewarded, b: AdsNetworksRewarded) = compareValues(b.ecpm, a.ecpm)
}
