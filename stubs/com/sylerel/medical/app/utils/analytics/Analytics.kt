// Stand-in for the app's analytics events (they went to an outside analytics service not served to
// this build): only the event the built code sends, written to the log.
package com.sylerel.medical.app.utils.analytics

import android.util.Log

object Analytics {
    private const val TAG = "Analytics"

    @JvmStatic
    fun sendEvent(category: String, action: String?, label: String?) {
        Log.i(TAG, "$category $action $label")
    }
}
