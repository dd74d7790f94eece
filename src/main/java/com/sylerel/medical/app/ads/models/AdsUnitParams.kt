package com.sylerel.medical.app.ads.models

import androidx.annotation.Keep

/** The ad unit a rule entry loads. */
@Keep
data class AdsUnitParams(
    var unitId: String = ""
)
