package app.fulltext

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/** The app's dictionary database (main and full-text files). */
class DictionaryDatabase(val context: Context) {
    var database: SQLiteDatabase? = null
    var fulltextDatabase: SQLiteDatabase? = null

    fun unzipMainDatabase(context: Context) {
        throw UnsupportedOperationException("unzipMainDatabase")
    }

    fun unzipFulltextDatabase(context: Context) {
        throw UnsupportedOperationException("unzipFulltextDatabase")
    }

    fun open() {
    }

    fun openFulltext() {
    }

    fun close() {
    }
}
