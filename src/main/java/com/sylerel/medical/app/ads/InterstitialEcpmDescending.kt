/*
 * Sorts interstitial networks by ecpm, highest first, by swapping the compareValues arguments.
 */
package com.sylerel.medical.app.ads

import com.sylerel.medical.app.ads.models.AdsNetworkInterstitial

internal class InterstitialEcpmDescending : Comparator<AdsNetworkInterstitial> {

    override fun compare(a: AdsNetworkInterstitial, b: AdsNetworkInterstitial) = compareValues(b.ecpm, a.ecpm)
}
