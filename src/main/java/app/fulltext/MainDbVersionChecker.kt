package app.fulltext

import java.io.File

class MainDbVersionChecker(private val owner: DictionaryDatabase) {

    /**
     * Returns true when the legacy database file is missing or its version is below 15. Returns
     * false only for a current file.
     */
    fun check(): Boolean {
        return if (File(owner.DB_PATH, DictionaryDatabase.mainFileName()).exists()) {
            // 15 is the current database version
            owner.mainVersion() < 15
        } else {
            // Files of older versions go before the new one is installed
            DictionaryDatabase.deleteOldDatabase(owner, owner.DB_PATH)
            true
        }
    }
}
