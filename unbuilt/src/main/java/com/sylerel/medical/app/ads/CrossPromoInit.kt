/*
 * Initializes the cross-promo manager, logging before and after; if init throws, the finish log is
 * skipped.
 */
package com.sylerel.medical.app.ads

import android.content.Context

import logging.DebugLog

internal suspend fun AdsManager.crossPromoInit(context: Context) {
    DebugLog.d<AdsManager> { "init crossPromo" }
    crossPromoManager.init(context)
    DebugLog.d<AdsManager> { "init crossPromo finish" }
}
