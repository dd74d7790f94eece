package com.sylerel.medical.app.utils.analytics

import android.util.Log
import logging.DebugLog

/** The app's analytics events; with no analytics service here they go to the log. */
object TrackerUtils {
    @JvmStatic
    fun initFirebaseAnalytics() {
        DebugLog.logTagged("TrackerUtils") { "analytics: init" }
        DebugLog.isLoggable(Log.INFO)
    }
}
