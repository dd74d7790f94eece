package com.sylerel.medical.app.ads.models

import androidx.annotation.Keep

/**
 * A banner source. errorCount and lastErrorTime are kept in memory only; AdsManager backs off
 * from a source by them.
 */
@Keep
data class AdsNetworkBanner(
    var classname: String = "",
    var priority: Int = 0,
    var ecpm: Double = 0.0,
    var params: AdsUnitParams = AdsUnitParams(),
    var isDisabled: Boolean = false,
    var errorCount: Int = 0,
    var lastErrorTime: Long = 0L
) {
    fun addError() {
        errorCount++
        lastErrorTime = System.currentTimeMillis()
    }
}
