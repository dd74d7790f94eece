package app.errors

import android.util.Log

/** The stack trace as the log prints it. */
fun Throwable.stackTraceText(): String = Log.getStackTraceString(this)
