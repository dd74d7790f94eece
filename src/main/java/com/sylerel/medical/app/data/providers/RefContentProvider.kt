/*
 * Exposes the dictionary database through a content provider: the shared uriMatcher turns each URI
 * into a match code, and query, insert, delete and getType branch on that code. Each data call
 * first fetches the application's dictionary and opens it. Queries hand off to dictionary methods
 * that return cursors; any exception there is logged and the query yields null. insert sets a
 * favorite flag or records a history entry, delete clears the favorite flag, and update changes
 * nothing.
 */
package com.sylerel.medical.app.data.providers

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import com.sylerel.medical.app.application.MyApplication
import contract.DictionaryUris
import contract.HistoryUris
import logging.DebugLog

class RefContentProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Any exception from here on, such as a non-numeric last path segment failing toInt, is
        // logged below and the query returns null.
        try {
            val app = MyApplication.getInstance()
            val dict = app.dictionary

            dict.open()

            // Codes without a branch here, such as TITLE, HISTORY_ITEM or NO_MATCH, leave the when
            // and the method returns null.
            when (val match = uriMatcher.match(uri)) {

                TITLES, FAVORITES -> {
                    // The favorites path lists favorites; on titles only the exact text "true" of
                    // the favorites parameter does ("TRUE", "1" or no parameter list all titles).
                    val favorites = match == FAVORITES || "true" == uri.getQueryParameter("favorites")
                    return dict.getFavorites(favorites)
                }

                CATEGORIES -> {
                    val categoryParam = uri.getQueryParameter("category_id")

                    // A missing category_id gives 0, and "?category_id=7" gives 7; a non-numeric
                    // value throws and ends in null.
                    val categoryId = if (categoryParam == null) 0 else categoryParam.toInt()

                    return dict.getCategories(categoryId)

                }

                DETAIL -> {
                    // "detail/42" asks for item 42, while "detail/abc" throws
                    // NumberFormatException and the query returns null.
                    return dict.getDetail(uri.lastPathSegment!!.toInt())

                }

                DETAIL_BY_URL -> return dict.getDetailByUrl(uri.lastPathSegment)


                // Both search flags depend only on whether the parameter is present: any value,
                // even "false" or empty, turns the flag on.
                SEARCH -> return dict.search(
                    filter = uri.getQueryParameter("filter"),
                    searchByName = uri.getQueryParameter("search_by_name") != null,
                    searchByFulltext = uri.getQueryParameter("search_by_fulltext") != null
                )


                // The projection is handed on as the favorite's arguments
                FAVORITE -> return dict.getFavorite(
                    uri.lastPathSegment!!.toInt(),
                    projection
                )

                HISTORY -> return dict.getHistory()

                HISTORY_ITEM -> {}
                BLOCK_CONTENT -> {
                    // The segment goes through toInt first, so the text placed in the WHERE clause
                    // is always an integer such as 42.
                    val sql = "SELECT  Content FROM blocks WHERE _id=${uri.lastPathSegment!!.toInt()}"

                    return dict.database!!.query(sql)
                }
                WATCH_LATER -> {
                    return dict.getWatchLater()
                }

                LIST_IMAGES4ITEM -> {
                    return dict.getImages( uri.lastPathSegment!!.toInt())
                }

            }
        } catch (e: Exception) {
            DebugLog.logError(TAG, e) { "query: $uri" }
        }

        return null
    }

    /**
     * URIs for lists get the dir MIME type and single-item URIs the item type; an unmatched URI
     * throws.
     */
    override fun getType(uri: Uri): String {
        when (uriMatcher.match(uri)) {
            TITLES, SEARCH, FAVORITES, HISTORY, LIST_IMAGES4ITEM, WATCH_LATER, CATEGORIES -> return "vnd.android.cursor.dir/titles"
            DETAIL, FAVORITE, DETAIL_BY_URL, HISTORY_ITEM, BLOCK_CONTENT, TITLE -> return "vnd.android.cursor.item/detail"
        }
        throw UnsupportedOperationException("Unknown uri: $uri")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val app = MyApplication.getInstance()
        val dict = app.dictionary
        dict.open()
        // The id is parsed before the URI is matched, so a non-numeric last segment throws here
        // for any URI, and insert does not catch it.
        val itemId = uri.lastPathSegment!!.toInt()
        when (uriMatcher.match(uri)) {
            FAVORITE -> {
                val selection = "_id=$itemId"
                val cv = ContentValues()
                cv.put("is_favorites", 1)
                dict.database!!.update("dictionary", cv, selection, null)
                // The returned URI carries the id whether or not a dictionary row matched, because
                // the update count is not checked.
                return ContentUris.withAppendedId(
                    DictionaryUris.CONTENT_URI,
                    itemId.toLong()
                )
            }

            HISTORY_ITEM -> {
                // Reads only the newest history row, the one with the highest _id.
                val query = String.format(
                    "SELECT %s, %s FROM %s ORDER BY %s DESC LIMIT 1",
                    "itemId",
                    "_id",
                    "history",
                    "_id"
                )

                // Reuse the latest history entry when it already points at this item
                dict.database!!.query(query).use { cursor ->
                    if (cursor.moveToFirst()) {
                        // With LIMIT 1 this loop runs at most once.
                        do {
                            if (cursor.getInt(0) == itemId) {
                                // If the newest row has itemId 42 and _id 17, inserting item 42
                                // again returns the URI for 17 and adds no row.
                                return ContentUris.withAppendedId(HistoryUris.CONTENT_URI, cursor.getInt(1).toLong())
                            }
                        } while (cursor.moveToNext())
                    }
                }

                val cv = ContentValues()
                cv.put("itemId", itemId)
                // Otherwise a new history row is added, and its id is appended to the returned
                // URI.
                val newId = dict.database!!.insert("history", null, cv)
                return ContentUris.withAppendedId(HistoryUris.CONTENT_URI, newId)
            }
        }

        // URIs other than FAVORITE and HISTORY_ITEM change nothing and return null.
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val app = MyApplication.getInstance()
        val dict = app.dictionary
        dict.open()
        when (uriMatcher.match(uri)) {
            FAVORITE -> {
                val itemId = uri.lastPathSegment!!.toInt()
                val selection = "_id=$itemId"
                val cv = ContentValues()
                cv.put("is_favorites", 0)
                // The returned count is whatever the database update reports, so it is 0 when no
                // row has that _id.
                return dict.database!!.update("dictionary", cv, selection, null)
            }
        }

        return 0
    }

    /**
     * The match codes only need to be distinct; getType, query, insert and delete branch on them.
     */
    companion object {
        private const val TAG = "RefContentProvider"
        private const val TITLES = 1
        private const val TITLE = 10
        private const val DETAIL = 2
        private const val SEARCH = 3
        private const val FAVORITES = 4
        private const val FAVORITE = 5
        private const val DETAIL_BY_URL = 6
        private const val HISTORY = 7
        private const val HISTORY_ITEM = 8
        private const val BLOCK_CONTENT = 9

        private const val WATCH_LATER = 14
        private const val CATEGORIES = 15

        private const val LIST_IMAGES4ITEM = 12

        /**
         * Built once when the companion object initializes and shared as a static field. Each "*"
         * matches exactly one path segment, and a URI that fits no pattern matches as
         * UriMatcher.NO_MATCH.
         */
        @JvmField
        val uriMatcher: UriMatcher = run {
            val authority = "com.soft24hours.dictionaries.dictionary6.base"
            val matcher = UriMatcher(UriMatcher.NO_MATCH)
            matcher.addURI(authority, "titles", TITLES)
            matcher.addURI(authority, "categories", CATEGORIES)
            matcher.addURI(authority, "detail/*", DETAIL)
            matcher.addURI(authority, "title/*", TITLE)
            matcher.addURI(authority, "detail_by_url/*", DETAIL_BY_URL)
            matcher.addURI(authority, "search", SEARCH)
            matcher.addURI(authority, "favorites", FAVORITES)
            matcher.addURI(authority, "favorite/*", FAVORITE)
            matcher.addURI(authority, "history", HISTORY)
            matcher.addURI(authority, "history_iem/*", HISTORY_ITEM)
            matcher.addURI(authority, "block_content/*", BLOCK_CONTENT)
            matcher.addURI(authority, "watch_later", WATCH_LATER)
            matcher.addURI(authority, "list_images4item/*", LIST_IMAGES4ITEM)

            matcher
        }
    }
}
