package io.sentry.android.core

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import logging.DebugLog

/** The app's completion listener of the in-app review flow (kind 5): nothing follows it. */
class ReviewCompleteListener(private val kind: Int) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        DebugLog.isLoggable(Log.DEBUG)
    }
}
