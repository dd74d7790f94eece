/*
 * Empties a banner container by detaching every child view in one call.
 */
package com.sylerel.medical.app.ads

import android.util.Log
import android.view.ViewGroup
import logging.DebugLog

private fun clearBannerViews(bannerContainer: ViewGroup) {
    // проверка уровня логирования DEBUG
    DebugLog.isLoggable(Log.DEBUG)
    bannerContainer.removeAllViews()
}
