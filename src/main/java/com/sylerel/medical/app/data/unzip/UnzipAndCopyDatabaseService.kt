/*
 * Unpacks the main dictionary database, and the full-text one when the intent asks for it, then
 * opens them to check their integrity before broadcasting a final status. Only the start-unzip
 * action is handled. The debug log level is held at INFO during the work and restored afterwards.
 * Any failure in unpacking, opening or checking becomes the err_unpack_db message. The final
 * broadcast carries process status 2 when that message is empty and 3 otherwise.
 */
package com.sylerel.medical.app.data.unzip

import android.app.IntentService
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.util.Log
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.dictionaries.dictionary6.R
import logging.DebugLog

class UnzipAndCopyDatabaseService : IntentService(TAG) {

    fun sendStatus(progress: Int, processStatus: Int, step: String, message: String) {
        val status = Intent("com.sylerel.medical.app.data.unzip.action.STATUS")
        status.putExtra("progress", progress)
        status.putExtra("process_status", processStatus)
        status.putExtra("step", step)
        status.putExtra("message", message)
        // Setting the package limits delivery of the broadcast to receivers inside this
        // application.
        status.setPackage(MyApplication.getContext().packageName)
        sendBroadcast(status)
    }

    fun sendStep(progress: Int, step: String) {
        // Intermediate steps use process status 1 with an empty message, unlike the final 2 or 3.
        sendStatus(progress, 1, step, "")
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null or foreign intent returns without sending any broadcast.
        if (intent == null) return

        if ("com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP" != intent.action)
            return

        val withFulltextSearch = intent.getBooleanExtra("withFulltextSearch", false)

        val previousLevel = DebugLog.getLevel()
        DebugLog.setLevel(Log.INFO)

        val app = MyApplication.getInstance()
        val dict = app.dictionary

        // An empty string stands for success, and every error path replaces it with the error
        // text.
        var mainDatabaseStatus = ""

        try {
            DebugLog.setLevel(Log.INFO)
            dict.unzipMainDatabase(this)

            DebugLog.setLevel(Log.INFO)
            if (withFulltextSearch) {
                dict.unzipFulltextDatabase(this)
            }

            DebugLog.setLevel(Log.INFO)

            DebugLog.setLevel(Log.INFO)
            // A database that can't be opened or fails its integrity check is an error.
            try {
                // Open the unpacked databases once to check that they are readable
                dict.open()

                var integrityOk = dict.database!!.isDatabaseIntegrityOk()

                if (withFulltextSearch) {
                    dict.openFulltext()
                    // The full-text file was just unpacked, so a null database means it is missing.
                    integrityOk = integrityOk && dict.fulltextDatabase?.isDatabaseIntegrityOk() == true
                }

                // The finally block closes the dictionary again on every path, including when open
                // or the check threw.
                dict.close()
                if (!integrityOk) {
                    mainDatabaseStatus = resources.getString(R.string.err_unpack_db)
                }
            } catch (e: SQLiteException) {
                DebugLog.logError("UNZIP", e) { "Database integrity check failed" }
                mainDatabaseStatus = resources.getString(R.string.err_unpack_db)
            }

        } catch (e: Throwable) {
            // A failed unpack is an error too.
            DebugLog.logError("UNZIP", e) { "Unpacking the database failed" }
            mainDatabaseStatus = resources.getString(R.string.err_unpack_db)
        } finally {
            try {
                DebugLog.setLevel(Log.INFO)
                dict.close()
            } catch (e: Throwable) {
                DebugLog.logError("UNZIP", e) { "Failed to close the database" }
            }

        }

        DebugLog.setLevel(previousLevel)
        // Success sends (100, 2, "", ""), and a failure sends (100, 3, "", the err_unpack_db
        // text).
        sendStatus(100, if (mainDatabaseStatus == "") 2 else 3, "", mainDatabaseStatus)
    }

    companion object {

        /**
         * Exposed as a static field with value 0; this class never sends it.
         */
        @JvmField
        val STATUS_NONE = 0

        private val TAG = "UnzipAndCopyDatabaseService"
    }
}
