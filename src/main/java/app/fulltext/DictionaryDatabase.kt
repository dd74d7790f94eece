package app.fulltext

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.github.luben.zstd.ZstdInputStream
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import fulltext.FavoriteRecord
import io.requery.android.database.sqlite.SQLiteDatabase
import java.io.File
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream
import logging.DebugLog
import util.LanguageUtils

/**
 * The app's dictionary database: the main file (mainFileName) unpacked from the zip in raw
 * resource base_db, and the optional full-text file (ftsFileName) unpacked from the zstd stream in
 * raw resource fts. Both live in DB_PATH. MyApplication's databaseHolder keeps the one instance.
 */
class DictionaryDatabase(val context: Context) {

    @JvmField
    val DB_PATH: String = context.getDatabasePath(mainFileName()).parent!!

    var database: SQLiteDatabase? = null
        private set

    var fulltextDatabase: SQLiteDatabase? = null
        private set

    /** The main database under the name auth/TokenManager uses. */
    val db: SQLiteDatabase?
        get() = database

    /** Opens the main database if it is not open yet; throws SQLiteException if it can't. */
    @Synchronized
    fun open() {
        if (database == null) {
            database = SQLiteDatabase.openDatabase(
                File(DB_PATH, mainFileName()).path, null, SQLiteDatabase.OPEN_READWRITE
            )
        }
    }

    /** open() under the name app/itemslist/DialogClearListener uses. */
    fun openDatabase() = open()

    /** Opens the full-text database if its file is there; without the file it stays null. */
    @Synchronized
    fun openFulltext() {
        val file = File(DB_PATH, ftsFileName())
        if (fulltextDatabase == null && file.exists()) {
            fulltextDatabase = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE)
        }
    }

    @Synchronized
    fun close() {
        try {
            database?.close()
        } catch (e: Exception) {
            DebugLog.logError(TAG, e, ErrorMessageSupplier.CLOSE_DB_FAILED)
        }
        database = null
        try {
            fulltextDatabase?.close()
        } catch (e: Exception) {
            DebugLog.logError(TAG, e, ErrorMessageSupplier.CLOSE_FTS_DB_FAILED)
        }
        fulltextDatabase = null
    }

    /**
     * Unpacks the main database from raw resource base_db (a zip with the file as its entry)
     * unless an up-to-date file is there: the splash starts this on every launch, and the file
     * holds the user's favorites and history.
     */
    fun unzipMainDatabase(context: Context) {
        if (!needInstallOrUpgradeBase()) return
        copyToDbPath(mainFileName(), ErrorMessageSupplier.COPY_DB_FAILED) {
            ZipInputStream(context.resources.openRawResource(R.raw.base_db)).also {
                it.nextEntry ?: throw IOException("empty archive")
            }
        }
    }

    /** Unpacks the full-text database from raw resource fts (zstd) unless it is up to date. */
    fun unzipFulltextDatabase(context: Context) {
        if (!needInstallOrUpgradeFts()) return
        copyToDbPath(ftsFileName(), ErrorMessageSupplier.COPY_FTS_FAILED) {
            ZstdInputStream(context.resources.openRawResource(R.raw.fts))
        }
    }

    /**
     * Writes the stream to a temporary file and puts it in place of name only when the whole
     * stream was read; on any failure the temporary file is removed and the error thrown on.
     */
    private fun copyToDbPath(name: String, failure: ErrorMessageSupplier, open: () -> InputStream) {
        close()
        File(DB_PATH).mkdirs()
        val target = File(DB_PATH, name)
        val temp = File(DB_PATH, "$name.tmp")
        try {
            open().use { input -> temp.outputStream().use { input.copyTo(it) } }
            if (!temp.renameTo(target)) throw IOException("can't rename $temp to $target")
        } catch (e: Exception) {
            DebugLog.logError(TAG, e, failure)
            temp.delete()
            throw e
        }
    }

    fun needInstallOrUpgradeBase(): Boolean = MainDbVersionChecker(this).check()

    fun needInstallOrUpgradeFts(): Boolean = FtsVersionChecker(this).check()

    /** PRAGMA user_version of the full-text file. */
    fun ftsVersion(): Int = fileVersion(File(DB_PATH, ftsFileName()))

    /** PRAGMA user_version of the main file. */
    fun mainVersion(): Int = fileVersion(File(DB_PATH, mainFileName()))

    private fun fileVersion(file: File): Int {
        return try {
            val db = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY)
            try {
                db.getVersion()
            } finally {
                db.close()
            }
        } catch (e: SQLiteException) {
            DebugLog.logError(TAG, e) { "version of $file" }
            0
        }
    }

    /** All titles, or only the starred ones. */
    fun getFavorites(favorites: Boolean): Cursor {
        val where = if (favorites) " WHERE is_favorites=1" else ""
        return db().query("SELECT $TITLE_COLUMNS FROM dictionary$where ORDER BY name")
    }

    /** Favorite links kept by URL: lang, url. */
    fun getFavorites(): Cursor = db().query("SELECT lang, url FROM favorites")

    fun insertFavorite(record: FavoriteRecord) {
        db().execSQL("INSERT OR IGNORE INTO favorites(lang, url) VALUES(?, ?)", arrayOf(record.lang, record.url))
    }

    /** Category 0: the categories (_id, name); any other: the titles of that category. */
    fun getCategories(categoryId: Int): Cursor {
        if (categoryId == 0) return db().query("SELECT _id, name FROM categories ORDER BY name")
        return db().query(
            "SELECT $TITLE_COLUMNS FROM dictionary WHERE categoryId=? ORDER BY name", arrayOf(categoryId)
        )
    }

    /** One article: its title columns once per block, with the block's id (see block_content). */
    fun getDetail(id: Int): Cursor = db().query("$DETAIL_SELECT WHERE d._id=? ORDER BY b._id", arrayOf(id))

    fun getDetailByUrl(url: String?): Cursor =
        db().query("$DETAIL_SELECT WHERE d.url=? ORDER BY b._id", arrayOf(url ?: ""))

    /** Whether the title is starred: one row, is_favorites. */
    fun getFavorite(id: Int, projection: Array<String>?): Cursor =
        db().query("SELECT is_favorites FROM dictionary WHERE _id=?", arrayOf(id))

    /**
     * Titles whose name holds filter (searchByName) or whose text holds it in the full-text
     * database (searchByFulltext, when that file is installed).
     */
    fun search(filter: String?, searchByName: Boolean, searchByFulltext: Boolean): Cursor {
        if (filter.isNullOrBlank()) return getFavorites(false)
        val conditions = ArrayList<String>()
        val args = ArrayList<Any>()
        if (searchByName) {
            conditions.add("name LIKE ? ESCAPE '\\'")
            args.add("%" + filter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%")
            // Names spelled like filter (spellfix_names)
            val names = suggestions(db(), filter, 1)
            if (names.isNotEmpty()) {
                conditions.add("name IN (" + names.joinToString(",") { "?" } + ")")
                args.addAll(names)
            }
        }
        if (searchByFulltext) {
            val ids = fulltextIds(filter)
            if (ids.isNotEmpty()) {
                conditions.add("_id IN (" + ids.joinToString(",") { "?" } + ")")
                args.addAll(ids)
            }
        }
        val where = if (conditions.isEmpty()) "0" else conditions.joinToString(" OR ")
        return db().query("SELECT $TITLE_COLUMNS FROM dictionary WHERE $where ORDER BY name", args.toTypedArray())
    }

    private fun fulltextIds(filter: String): List<Int> {
        val ids = ArrayList<Int>()
        try {
            openFulltext()
            val fts = fulltextDatabase ?: return ids
            // The filter as a phrase, or any word of the full-text word list spelled like it
            val phrases = (listOf(filter) + suggestions(fts, filter, 0)).map { "\"" + it.replace("\"", "\"\"") + "\"" }
            fts.query("SELECT docid FROM fts WHERE fts MATCH ?", arrayOf(phrases.joinToString(" OR "))).use {
                while (it.moveToNext()) ids.add(it.getInt(0))
            }
        } catch (e: SQLiteException) {
            DebugLog.logError(TAG, e, ErrorMessageSupplier.OPEN_FTS)
        }
        return ids
    }

    /**
     * Spelling suggestions for word from the spellfix1 table of variant (0 spellfix, else
     * spellfix_names), limited by the remote config for the dictionary's language. SQLite builds
     * without spellfix1 (Android's own) fail the query: then there are none.
     */
    private fun suggestions(database: SQLiteDatabase, word: String, variant: Int): List<String> {
        return try {
            val app = context.applicationContext as MyApplication
            val config = app.manager.configSpellcheck.forLang(LanguageUtils.code(StaticData.lang))
            SpellfixSuggestionsLambda(database, config, variant).invoke(word, 0)
        } catch (e: SQLiteException) {
            DebugLog.logError(TAG, e, ErrorMessageSupplier.SEARCH_BY_NAME)
            emptyList()
        }
    }

    /** Newest first: the title's columns (null for a link entry), url and the history row's id. */
    fun getHistory(): Cursor = db().query(
        "SELECT d._id, d.name, d.definition, d.is_favorites, d.permanent, d.thumbnailId, d.entityId," +
            " h.url, h._id AS historyId FROM history h LEFT JOIN dictionary d ON d._id=h.itemId" +
            " ORDER BY h._id DESC"
    )

    fun insertHistory(url: String) {
        db().execSQL("INSERT INTO history(url) VALUES(?)", arrayOf(url))
    }

    /** Links to watch later, in RepoItems.getLinkInfo(Cursor)'s column order. */
    fun getWatchLater(): Cursor = db().query(
        "SELECT l._id AS id, l.LinkUrl, l.Type, l.Abstract, l.MainImage, l.ExternalUrl" +
            " FROM watchLater w INNER JOIN linksInfo l ON l._id=w.Id"
    )

    fun insertWatchLater(url: String) {
        db().execSQL("INSERT OR IGNORE INTO watchLater(Id) SELECT _id FROM linksInfo WHERE LinkUrl=?", arrayOf(url))
    }

    /** Adds the link with this URL to watch later, or removes it when it is there; true if added. */
    @Synchronized
    fun toggleWatchLater(url: String): Boolean {
        val id = db().query("SELECT _id FROM linksInfo WHERE LinkUrl=?", arrayOf(url)).use {
            if (it.moveToFirst()) it.getInt(0) else throw IllegalArgumentException("no link $url")
        }
        return toggleWatchLater(id)
    }

    /** Adds the link with this id to watch later, or removes it when it is there; true if added. */
    @Synchronized
    fun toggleWatchLater(id: Int): Boolean {
        val present = db().query("SELECT 1 FROM watchLater WHERE Id=?", arrayOf(id)).use { it.moveToFirst() }
        if (present) {
            db().execSQL("DELETE FROM watchLater WHERE Id=?", arrayOf(id))
        } else {
            db().execSQL("INSERT INTO watchLater(Id) VALUES(?)", arrayOf(id))
        }
        return !present
    }

    /** An outdated full-text file, or none while full-text search is unlocked. */
    fun needInstallFts(): Boolean = FulltextActiveChecker(this).check()

    /** Unpacks the full-text file, reporting the start and then done, or the error. */
    suspend fun installOrUpgradeFts(collector: FlowCollector<UnzipStatus>) {
        try {
            collector.emit(UnzipStatus(0, false))
            unzipFulltextDatabase(context)
            collector.emit(UnzipStatus(true, "", 0L, 0L))
        } catch (e: Exception) {
            collector.emit(UnzipStatus(false, e.message ?: e.javaClass.simpleName, 0L, -1L))
        }
    }

    fun getTitleCursorById(id: Int): Cursor = db().query("$TITLE_SELECT WHERE _id=?", arrayOf(id))

    fun getTitleCursorByName(name: String): Cursor = db().query("$TITLE_SELECT WHERE name=?", arrayOf(name))

    fun getTitleCursorByEntityId(entityId: Int): Cursor =
        db().query("$TITLE_SELECT WHERE entityId=?", arrayOf(entityId))

    /** The images of an item; the caller passes the item id plus the images' row offset. */
    fun getImages(rowId: Int): Cursor =
        db().query("SELECT urlSmall, urlFull, urlDescription FROM images WHERE rowid=?", arrayOf(rowId))

    private fun db(): SQLiteDatabase {
        open()
        return database!!
    }

    companion object {
        private const val TAG = "DictionaryDatabase"

        /** The columns of a list row, in models.Title's order. */
        private const val TITLE_COLUMNS =
            "_id, name, definition, is_favorites, permanent, thumbnailId, entityId, url, categoryId, type"

        /** The columns RepoItems reads for one title: id, name, url, categoryId, type. */
        private const val TITLE_SELECT = "SELECT _id, name, url, categoryId, type FROM dictionary"

        private const val DETAIL_SELECT =
            "SELECT d._id, d.name, d.definition, d.url, d.categoryId, d.type, d.is_favorites, b._id AS blockId" +
                " FROM dictionary d LEFT JOIN blocks b ON b.itemId=d._id"

        private const val FILE_PREFIX = "dictionary_v"
        private const val FTS_FILE_PREFIX = "fts_v"

        /** The one instance, the one MyApplication's databaseHolder keeps. */
        @JvmStatic
        fun getInstance(context: Context): DictionaryDatabase =
            (context.applicationContext as MyApplication).databaseHolder.getOrCreate() as DictionaryDatabase

        /** The full-text database file. */
        @JvmStatic
        fun ftsFileName(): String = "${FTS_FILE_PREFIX}15.db"

        /** The main database file. */
        @JvmStatic
        fun mainFileName(): String = "${FILE_PREFIX}15.db"

        /** Deletes the database files of other versions (and their journals) in path. */
        @JvmStatic
        fun deleteOldDatabase(owner: DictionaryDatabase, path: String) {
            val current = setOf(ftsFileName(), mainFileName())
            File(path).listFiles()?.forEach { file ->
                val base = file.name.removeSuffix("-journal").removeSuffix("-wal").removeSuffix("-shm")
                val ours = base.startsWith(FILE_PREFIX) || base.startsWith(FTS_FILE_PREFIX)
                if (ours && base !in current && !file.delete()) {
                    DebugLog.logError(TAG, null, ErrorMessageSupplier.DELETE_OLD_DB_FAILED)
                }
            }
        }
    }
}
