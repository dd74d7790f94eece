package io.sentry.android.core

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import logging.DebugLog

/** The app's completion listener of the in-app review flow (kind 5): nothing follows it. */
class a_2(private val kind: Int) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        DebugLog.isLoggable(3)
    }
}
