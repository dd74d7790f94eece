package io.bidmachine.displays

import android.util.Log
import androidx.activity.result.ActivityResultCallback
import logging.DebugLog

/**
 * The app's result callback of the notification-permission request (kind 12), whatever its
 * package says: the answer is only logged.
 */
class NotificationPermissionCallback(private val owner: Any, private val kind: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(granted: Boolean) {
        DebugLog.isLoggable(Log.DEBUG)
    }
}
