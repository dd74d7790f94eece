package com.appodeal.ads.utils.reflection

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.sylerel.medical.app.application.MyApplication
import logging.DebugLog

/**
 * The app's accessor (not an ad SDK class, whatever its package says): the application, its
 * context, strings and toasts. The constructor's kind is kept as given.
 */
class AppAccess(val kind: Int) {
    companion object {
        /** The running application. */
        @JvmStatic
        fun app(): MyApplication = MyApplication.instance!!

        /** The application context. */
        @JvmStatic
        fun context(): Context = app().applicationContext

        /** A string resource, formatted with args. */
        @JvmStatic
        fun string(resId: Int, vararg args: Any?): String = context().getString(resId, *args)

        /** Whether informational logging is on; callers use it as a log check. */
        @JvmStatic
        fun isInfoLoggable(): Boolean = DebugLog.isLoggable(Log.INFO)

        /** Shows message as a long toast, replacing the one shown before. */
        @JvmStatic
        fun showToast(owner: Any?, message: String?) {
            MyApplication.lastToast?.cancel()
            MyApplication.lastToast = Toast.makeText(context(), message, Toast.LENGTH_LONG).apply { show() }
        }
    }
}
