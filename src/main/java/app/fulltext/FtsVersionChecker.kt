package app.fulltext

import java.io.File

class FtsVersionChecker(private val owner: DictionaryDatabase) {

    /**
     * Returns true when the database file is missing or its version is below 15. Returns false
     * only for an up-to-date file.
     */
    fun check(): Boolean {
        return if (File(owner.DB_PATH, DictionaryDatabase.ftsFileName()).exists()) {
            // 15 is the current database version
            owner.ftsVersion() < 15
        } else {
            // Files of older versions go before the new one is installed
            DictionaryDatabase.deleteOldDatabase(owner, owner.DB_PATH)
            true
        }
    }
}
