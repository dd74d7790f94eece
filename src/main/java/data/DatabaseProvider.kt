package data

import app.fulltext.DictionaryDatabase
import com.sylerel.medical.app.application.MyApplication

/** Creates the app's dictionary database; MyApplication's databaseHolder keeps the one it makes. */
class DatabaseProvider {
    fun create(app: MyApplication): DictionaryDatabase = DictionaryDatabase(app)

    companion object {
        @JvmStatic
        val instance = DatabaseProvider()
    }
}
