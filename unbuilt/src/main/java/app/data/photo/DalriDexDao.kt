/*
 * Runs Room queries for photo recognition records against the generated database implementation,
 * holding insert, update and statement adapters that are built once per instance. findById binds
 * the id into a pooled query and hands it to CoroutinesRoom with a cancellation signal, suspending
 * until QueryCallable's result arrives.
 */
package app.data.photo

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase_Impl
import dbadapters.DbStatement
import dbadapters.InsertAdapter
import dbadapters.UpdateAdapter

class DalriDexDao(@JvmField val database: DalriDexDatabase_Impl) {
    @JvmField
    val firstInsertAdapter = InsertAdapter(database, 3)

    @JvmField
    val secondInsertAdapter = InsertAdapter(database, 4)

    @JvmField
    val thirdInsertAdapter = InsertAdapter(database, 5)

    @JvmField
    val updateAdapter = UpdateAdapter(database, 3)

    @JvmField
    val firstStatement = DbStatement(database, 1)

    @JvmField
    val secondStatement = DbStatement(database, 2)

    @JvmField
    val thirdStatement = DbStatement(database, 3)

    suspend fun findById(id: Long): Any? {
        // The SQL has one placeholder, so the pooled query is acquired with an argument count of
        // 1, and binding uses the 1-based index.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM photo_recognition WHERE id = ?", 1)
        query.bindLong(1, id)
        // The signal lets cancellation of the calling coroutine cancel the running SQLite query as
        // well.
        val signal = DBUtil.createCancellationSignal()
        val callable = QueryCallable(this, query, 0)
        // false means the read runs without opening a transaction.
        return CoroutinesRoom.execute(database, false, signal, callable)
    }
}
