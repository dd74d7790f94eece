/*
 * Lazily builds a single Room database with double-checked locking and returns that same instance
 * on every later call.
 */
package qa.citation

import android.content.Context
import androidx.room.Room
import com.sylerel.medical.app.ui.features.qa_service.data.QAWithCitationDatabase

object CitationDatabaseHolder {
    @Volatile
    private var database: QAWithCitationDatabase? = null

    /**
     * Only the application context is handed to Room. Once the database exists, the context
     * argument is ignored.
     */
    fun getDatabase(context: Context): QAWithCitationDatabase {
        return database ?: synchronized(this) {
            // Checked again under the lock: another thread may have built it meanwhile.
            database ?: Room.databaseBuilder(
                context.applicationContext,
                QAWithCitationDatabase::class.java,
                "qa_with_citations_database"
            ).build().also { database = it }
        }
    }
}
