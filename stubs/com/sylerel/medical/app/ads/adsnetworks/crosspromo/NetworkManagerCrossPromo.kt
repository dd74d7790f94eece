// Stand-in for the app's cross-promo (house ads) network: its classes are missing from the tree
// and its links come from the app's server (remote config promo_links_url). With no links it has
// nothing to promote: its banner stays empty and AdsManager moves on after the show timeout.
package com.sylerel.medical.app.ads.adsnetworks.crosspromo

import android.content.Context
import android.view.ViewGroup

class NetworkManagerCrossPromo {
    suspend fun init(context: Context) {}

    fun createBanner(adsContainer: ViewGroup, nextCrossPromo: () -> Unit): CrossPromoBanner = CrossPromoBanner()
}
