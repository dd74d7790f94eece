package app.fulltext

import android.content.Context

/** The app's dictionary database (main and full-text files). */
class DictionaryDatabase(val context: Context) {
    fun close() {
    }
}
