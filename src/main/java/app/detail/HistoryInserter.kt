/*
 * Records a viewed detail in history through a content provider insert and swallows any failure,
 * so the caller carries on; failures go to Crashlytics or, if that also throws, to the local debug
 * log.
 */
package app.detail

import android.content.ContentUris
import android.content.ContentValues
import android.text.TextUtils
import app.provider.HistoryUris
import logging.DebugLog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.data.models.Detail

class HistoryInserter(
    private val fragment: DetailFragment,
    private val detail: Detail
) {
    suspend fun start() {
        try {
            // The id travels only in the URI, with empty values; a null activity from the !! on a
            // detached fragment is caught below like any insert failure.
            fragment.activity!!.contentResolver.insert(
                ContentUris.withAppendedId(HistoryUris.uri, detail.id.toLong()),
                ContentValues()
            )
        } catch (t: Throwable) {
            // Report the failure to Crashlytics; if that fails too, fall back to the local log.
            try {
                if (!TextUtils.isEmpty("History.add2history is error")) {
                    FirebaseCrashlytics.getInstance().log("History.add2history is error")
                }
                FirebaseCrashlytics.getInstance().recordException(t)
            } catch (e: Throwable) {
                DebugLog.error("ExceptionUtils", e) { "History.add2history is error: $t" }
            }
        }
    }
}
