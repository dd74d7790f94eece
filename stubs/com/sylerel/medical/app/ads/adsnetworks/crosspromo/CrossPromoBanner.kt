// Stand-in for the app's cross-promo banner (see NetworkManagerCrossPromo): shows nothing.
package com.sylerel.medical.app.ads.adsnetworks.crosspromo

class CrossPromoBanner {
    fun show() {}
}
