package com.sylerel.medical.app.ads.models

import androidx.annotation.Keep

/** A rewarded source. */
@Keep
data class AdsNetworksRewarded(
    var classname: String = "",
    var priority: Int = 0,
    var ecpm: Double = 0.0,
    var params: AdsUnitParams = AdsUnitParams(),
    var isDisabled: Boolean = false
)
