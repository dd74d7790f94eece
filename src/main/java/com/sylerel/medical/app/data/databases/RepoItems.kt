/*
 * Gives the rest of the app one shared access point to the DictionaryDatabase. It looks up links,
 * videos and titles, and it reads and writes favorites, history and watch-later entries. Lookups
 * take the first cursor row and map its columns by position into model objects, and they turn
 * relative image paths into full locations. Several methods catch failures and log them to
 * Crashlytics, falling back to DebugLog if Crashlytics itself throws. Those methods then return
 * null, a placeholder Title or an empty list, or they call an onError callback. Suspending methods
 * move database work to Dispatchers.IO, while the others run on the caller's thread.
 */
package com.sylerel.medical.app.data.databases

import app.fulltext.DictionaryDatabase
import fulltext.FavoriteRecord
import fulltext.FulltextCursor
import app.fulltext.UnzipStatus

import app.detail.LinkInfo
import com.sylerel.medical.app.detail.LinkActionType

import android.database.Cursor
import android.text.TextUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.CategoryInfo
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.data.models.VideoInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import java.util.Collections

import logging.DebugLog
import util.LanguageUtils

/**
 * Holds no state of its own, and most calls fetch the database through getDb each time they run.
 */
object RepoItems {
    /**
     * Returns the first linksInfo row whose LinkUrl equals url. It returns null when no row
     * matches or when any step throws, including a null database handle hit by the !! assertion.
     */
    fun getLinkInfo(url: String): LinkInfo? {
        try {
            val db = getDb()
            // The url is passed as a bind argument, not formatted into the SQL text
            val query =
                "SELECT  _id as id, LinkUrl, Type, Abstract, MainImage, ExternalUrl  FROM linksInfo  WHERE LinkUrl=?"
            // use closes the cursor whether or not a row was found.
            return db.database!!.query(query, arrayOf(url)).use { cursor ->
                if (cursor.moveToFirst()) {
                    getLinkInfo(cursor)
                } else null
            }
        } catch (error: Throwable) {
            val exMessage = "RepoItems.getLinkInfo url:$url"
            // runCatching stops a Crashlytics failure from escaping the catch block, and such a
            // failure is sent to DebugLog with the original error message instead.
            runCatching {
                if (!TextUtils.isEmpty(exMessage)) FirebaseCrashlytics.getInstance().log(exMessage)
                FirebaseCrashlytics.getInstance().recordException(error)
            }.onFailure { exCr ->
                DebugLog.log("ExceptionUtils", exCr) { "$exMessage: ${error.message}" }
            }
        }
        return null
    }

    /**
     * Sources starting with http pass through unchanged. Any other source is prefixed with a base
     * chosen by StaticData.module_assets, and a slash is inserted only when the source lacks one.
     * For example, "img/a.png" becomes the base plus "/img/a.png", while "/img/a.png" keeps its
     * own slash and is not doubled.
     */
    private fun getValidMainImage(src: String): String {
            if (src.startsWith("http")) {
                return src
            } else {
                var tempPath = if (StaticData.module_assets)
                    "file:///android_asset/m"
                else "https://images.example/buckets240"

                if (!src.startsWith("/")) {
                    tempPath += "/"
                }
                return tempPath + src
            }
    }

    fun getLinkInfo(cursor: FulltextCursor): LinkInfo {

        return LinkInfo(
            cursor.getInt(0),
            cursor.getString(1),
            LinkActionType.findByCode(cursor.getInt(2)),
            cursor.getString(3),
            getValidMainImage(cursor.getString(4)),
            cursor.getString(5).replace("x-data://", "")
        )
    }

    /**
     * Does the same mapping for a platform Cursor. LinkUrl and Abstract are asserted non-null, so
     * a null in either column throws, and when called from getLinkInfo(url) that exception becomes
     * a null result.
     */
    fun getLinkInfo(cursor: Cursor): LinkInfo {

        return LinkInfo(
            cursor.getInt(0),
            cursor.getString(1)!!,
            LinkActionType.findByCode(cursor.getInt(2)),
            cursor.getString(3)!!,
            getValidMainImage(cursor.getString(4)),
            cursor.getString(5).replace("x-data://", "")
        )
    }

    /**
     * Expects the id in column 0 and the name in column 1.
     */
    fun getCategoryInfo(cursor: FulltextCursor): CategoryInfo {
        return CategoryInfo(cursor.getInt(0), cursor.getString(1))
    }

    fun getListVideoLinks(id: Int): List<VideoInfo> {
        val list = ArrayList<VideoInfo>()
        val db = getDb()
        // Video rows are stored with a fixed offset added to the id
        val query = "select LinkUrl, Abstract, MainImage,   ExternalUrl\nfrom videoToLink v\ninner join linksInfo l on l._id=v.linkId\nwhere rowid=" +
                (77891174 + id)
        // A query that throws, or a missing database handle, leaves the cursor null, so the method
        // returns an empty list instead of failing.
        val cursor: Cursor? = try {
            db.database?.query(query)
        } catch (e: Exception) {
            null
        }
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    // Rows for which VideoInfo.fromCursor returns null are skipped rather than
                    // ending the loop.
                    val info = VideoInfo.fromCursor(it)
                    if (info != null) {
                        list.add(info)
                    }
                } while (it.moveToNext())
            }
        }
        // Callers receive a read-only view, so they cannot add to or remove from the result.
        return Collections.unmodifiableList(list)
    }

    suspend fun getTitleByEntityId(entityId: Int): Title {
        // This placeholder, with id -1, is returned when nothing matches or the lookup throws, so
        // callers can test for id -1 rather than catching.
        var title = Title(-1, "not find item by me: $entityId", "", 0, null, 0)
        try {
            // Only the first row is used, and any further matches are ignored.
            getDb().getTitleCursorByEntityId(entityId).use { cursor ->
                if (cursor.moveToFirst()) {
                    val id = cursor.getInt(0)
                    val name = cursor.getString(1)
                    // isFavorite is always set to 0 here because favorite state is not read from
                    // the cursor.
                    title = Title(
                        id = id,
                        name = name!!,
                        isFavorite = 0,
                        permanent = null,
                        thumbnailId = null,
                        entityId = entityId
                    )
                }
            }
        } catch (error: Throwable) {
            val exMessage = "RepoItems.getTitleByEntityId is error"
            runCatching {
                if (!TextUtils.isEmpty(exMessage)) FirebaseCrashlytics.getInstance().log(exMessage)
                FirebaseCrashlytics.getInstance().recordException(error)
            }.onFailure { exCr ->
                DebugLog.log("ExceptionUtils", exCr) { "$exMessage: ${error.message}" }
            }
        }
        return title
    }

    suspend fun getTitleById(titleId: Int): Title {
        var title = Title(-1, "not find title for: $titleId", "", 0, null, 0)
        try {
            // Only column 1 is read, and the id comes from the argument instead of the row.
            getDb().getTitleCursorById(titleId).use { cursor ->
                if (cursor.moveToFirst()) {
                    val name = cursor.getString(1)
                    title = Title(
                        id = titleId,
                        name = name!!,
                        isFavorite = 0,
                        permanent = null,
                        thumbnailId = null
                    )
                }
            }
        } catch (error: Throwable) {
            val exMessage = "RepoItems.getTitleById is error"
            runCatching {
                if (!TextUtils.isEmpty(exMessage)) FirebaseCrashlytics.getInstance().log(exMessage)
                FirebaseCrashlytics.getInstance().recordException(error)
            }.onFailure { exCr ->
                DebugLog.log("ExceptionUtils", exCr) { "$exMessage: ${error.message}" }
            }
        }
        return title
    }

    suspend fun getTitleByName(name: String): Title {
        var title = Title(-1, "not find item by name: $name", "", 0, null, 0)
        try {
            getDb().getTitleCursorByName(name).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Unlike getTitleByEntityId, the resulting Title is built without an entityId.
                    val id = cursor.getInt(0)
                    val titleName = cursor.getString(1)
                    title = Title(
                        id = id,
                        name = titleName!!,
                        isFavorite = 0,
                        permanent = null,
                        thumbnailId = null
                    )
                }
            }
        } catch (error: Throwable) {
            val exMessage = "RepoItems.getTitleByName is error"
            runCatching {
                if (!TextUtils.isEmpty(exMessage)) FirebaseCrashlytics.getInstance().log(exMessage)
                FirebaseCrashlytics.getInstance().recordException(error)
            }.onFailure { exCr ->
                DebugLog.log("ExceptionUtils", exCr) { "$exMessage: ${error.message}" }
            }
        }
        return title
    }

    /**
     * The returned cursor is not closed here, so the caller owns it and must close it. The same
     * holds for favoritesUrls and historyUrls.
     */
    fun watchLaterList(): Cursor {
        return getDb().getWatchLater()
    }

    fun favoritesUrls(): Cursor {
        return getDb().getFavorites()
    }

    fun historyUrls(): Cursor {
        return getDb().getHistory()
    }

    fun addHistoryByUrl(linkUrl: String) {
        getDb().insertHistory(linkUrl)
    }

    /**
     * Each favorite is stored together with the language code derived from the current
     * StaticData.lang.
     */
    fun addFavorite(urlItem: String) {
        getDb().insertFavorite(
            FavoriteRecord(
                LanguageUtils.getLanguageCode(StaticData.lang),
                urlItem
            )
        )
    }

    fun addWatchLaterByLink(url: String) {
        getDb().insertWatchLater(url)
    }

    /**
     * Casts whatever the application's holder returns, so a different database type throws
     * ClassCastException here, outside any catch.
     */
    fun getDb(): DictionaryDatabase {
        return MyApplication.getInstance().databaseHolder.getOrCreate() as DictionaryDatabase
    }

    /**
     * The database is resolved when this function is called. Installation only starts when the
     * flow is collected, runs on the IO dispatcher and emits UnzipStatus values to the collector.
     */
    fun installOrUpgradeFts(): Flow<UnzipStatus> {
        val db = getDb()
        return flow { db.installOrUpgradeFts(this) }.flowOn(Dispatchers.IO)
    }

    suspend fun needInstallFts(): Boolean {
        // Uses DictionaryDatabase.getInstance directly instead of the application holder that
        // getDb goes through.
        val db = DictionaryDatabase.getInstance(MyApplication.getInstance())
        return withContext(Dispatchers.IO) { db.needInstallFts() }
    }

    suspend fun needInstallOrUpgradeBase(): Boolean {
        val db = DictionaryDatabase.getInstance(MyApplication.getInstance())
        return withContext(Dispatchers.IO) { db.needInstallOrUpgradeBase() }
    }

    suspend fun needInstallOrUpgradeFts(): Boolean {
        return withContext(Dispatchers.IO) { getDb().needInstallOrUpgradeFts() }
    }

    suspend fun toggleWatchLater(
        url: String,
        onToggle: (added: Boolean) -> Unit,
        onError: (Throwable) -> Unit
    ) {

        try {
            // onToggle runs in the caller's context after the IO work returns. An exception thrown
            // by onToggle itself is also caught, logged and passed to onError.
            val added = withContext(Dispatchers.IO) {
                getDb().toggleWatchLater(url)
            }

            onToggle(added)

        } catch (err: Throwable) {
            val exMessage = "RepoItems.addWatchLaterByUrl url:$url"
            runCatching {
                if (!TextUtils.isEmpty(exMessage)) FirebaseCrashlytics.getInstance().log(exMessage)
                FirebaseCrashlytics.getInstance().recordException(err)
            }.onFailure { exCr ->
                DebugLog.log("ExceptionUtils", exCr) { "$exMessage: ${err.message}" }
            }
            onError(err)
        }
    }
    suspend fun toggleWatchLater(
        id: Int,
        onToggle: (added: Boolean) -> Unit,
        onError: (Throwable) -> Unit
    ) {

        try {
            // Does the same toggle keyed by numeric id instead of url, with identical error
            // handling.
            val added = withContext(Dispatchers.IO) {
                getDb().toggleWatchLater(id)
            }

            onToggle(added)

        } catch (err: Throwable) {
            val exMessage = "RepoItems.addWatchLater id:${id}"
            runCatching {
                if (!TextUtils.isEmpty(exMessage)) FirebaseCrashlytics.getInstance().log(exMessage)
                FirebaseCrashlytics.getInstance().recordException(err)
            }.onFailure { exCr ->
                DebugLog.log("ExceptionUtils", exCr) { "$exMessage: ${err.message}" }
            }
            onError(err)
        }
    }
    /**
     * Not suspending, so the delete runs on the caller's thread. onRemove is called once the
     * statement executes, even if no row had that Id.
     */
    fun removeWatchLater(
        id: Int,
        onRemove: () -> Unit,
        onError: (Throwable) -> Unit
    ) {

        try {
            val db = getDb()
            val delete =
                String.format("delete from  %s where Id=%s", "watchLater", id)

            db.database!!.execSQL(delete)

            onRemove()

        } catch (err: Throwable) {
            val exMessage = "RepoItems.removeWatchLater id:${id}"
            runCatching {
                if (!TextUtils.isEmpty(exMessage)) FirebaseCrashlytics.getInstance().log(exMessage)
                FirebaseCrashlytics.getInstance().recordException(err)
            }.onFailure { exCr ->
                DebugLog.log("ExceptionUtils", exCr) { "$exMessage: ${err.message}" }
            }
            onError(err)
        }
    }
}
