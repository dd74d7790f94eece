package com.sylerel.medical.app.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View

object ClickUtils {
    /**
     * Opens a chooser of e-mail apps with a message to [to]; the subject names the app and where
     * the user wrote from ([tag]).
     */
    @JvmStatic
    fun sendEmail(activity: Activity, to: String, appName: String, tag: String, chooserTitle: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "$appName ($tag)")
        activity.startActivity(Intent.createChooser(intent, chooserTitle))
    }

    /** Sets [listener] on [view]; a tap within [intervalMs] of the last one that went through is dropped. */
    @JvmStatic
    fun setDebouncedClickListener(view: View, intervalMs: Long, listener: (View) -> Unit) {
        var last: Long? = null
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            val previous = last
            if (previous == null || now - previous >= intervalMs) {
                last = now
                listener(it)
            }
        }
    }
}
