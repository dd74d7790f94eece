package com.sylerel.medical.app.ads.models

import androidx.annotation.Keep

/** An interstitial source. */
@Keep
data class AdsNetworkInterstitial(
    var classname: String = "",
    var priority: Int = 0,
    var ecpm: Double = 0.0,
    var params: AdsUnitParams = AdsUnitParams(),
    var is_disabled: Boolean = false
)
