/*
 * Reports on the owner's full-text index: true when the index file in DB_PATH has a version below
 * 15; if the file is absent, the stored full-text-active preference decides.
 */
package app.fulltext

import android.util.Log
import logging.DebugLog
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import java.io.File

class FulltextActiveChecker(private val owner: DictionaryDatabase) {

    fun check(): Boolean {
        // Only evaluated when debug logging is enabled
        if (DebugLog.isLoggable(Log.DEBUG)) {
            File(owner.DB_PATH, DictionaryDatabase.ftsFileName()).exists()
            PreferencesHelper.isAdsDisabled(AppAccess.context())
        }
        return if (File(owner.DB_PATH, DictionaryDatabase.ftsFileName()).exists()) {
            // 15 is the current database version
            owner.ftsVersion() < 15
        } else {
            // Unlike the version checkers, a missing file deletes nothing here.
            PreferencesHelper.isFulltextSearchActive
        }
    }
}
