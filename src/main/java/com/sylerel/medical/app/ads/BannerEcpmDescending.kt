/*
 * Sorts banner networks by ecpm, highest first, by swapping the compareValues arguments.
 */
package com.sylerel.medical.app.ads

import com.sylerel.medical.app.ads.models.AdsNetworkBanner

internal class BannerEcpmDescending : Comparator<AdsNetworkBanner> {

    override fun compare(a: AdsNetworkBanner, b: AdsNetworkBanner) = compareValues(b.ecpm, a.ecpm)
}
