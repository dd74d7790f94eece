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
class a_2(val kind: Int) {
    companion object {
        /** The running application. */
        @JvmStatic
        fun d(): MyApplication = MyApplication.instance!!

        /** The application context. */
        @JvmStatic
        fun e(): Context = d().applicationContext

        /** A string resource, formatted with args. */
        @JvmStatic
        fun g(resId: Int, vararg args: Any?): String = e().getString(resId, *args)

        /** Whether informational logging is on; callers use it as a log check. */
        @JvmStatic
        fun h(): Boolean = DebugLog.isLoggable(Log.INFO)

        /** Shows message as a long toast, replacing the one shown before. */
        @JvmStatic
        fun i(owner: Any?, message: String?) {
            MyApplication.lastToast?.cancel()
            MyApplication.lastToast = Toast.makeText(e(), message, Toast.LENGTH_LONG).apply { show() }
        }
    }
}
