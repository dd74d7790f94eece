/*
 * Queries the app's content provider by URI path against the unpacked sample databases: titles,
 * categories, both searches, an article's blocks and images, favourites and history. names() runs
 * a query and reads one column from every row through strings(). The cursor is closed by use.
 */
package com.sylerel.medical.app.data.providers

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import app.fulltext.DictionaryDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RefContentProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver: ContentResolver = app.contentResolver

    @Before
    fun unpackSample() {
        DictionaryDatabase.getInstance(app).run { unzipMainDatabase(app); unzipFulltextDatabase(app) }
    }

    private fun uri(path: String) = Uri.parse("content://com.soft24hours.dictionaries.dictionary6.base/$path")

    private fun names(path: String, column: String = "name"): List<String> =
        resolver.query(uri(path), null, null, null, null)!!.use { c -> c.strings(column) }

    /**
     * Returns null once moveToNext fails past the last row, which ends the sequence.
     */
    private fun Cursor.strings(column: String) = generateSequence { if (moveToNext()) getString(getColumnIndexOrThrow(column)) else null }.toList()

    @Test
    fun listsTitlesCategoriesAndSearches() {
        assertEquals(12, names("titles").size)
        assertEquals(listOf("Anatomy", "Diseases", "Drugs"), names("categories"))
        assertEquals(listOf("Aspirin", "Insulin", "Penicillin"), names("categories?category_id=3"))
        assertEquals(listOf("Heart", "Hepatitis"), names("search?filter=he&search_by_name=true"))
        assertEquals(listOf("Anemia", "Aorta", "Aspirin", "Heart", "Insulin"), names("search?filter=blood&search_by_fulltext=true"))
    }

    @Test
    fun readsOneArticlesBlocks() {
        val blocks = names("detail/2", "blockId")
        assertEquals(2, blocks.size)
        assertEquals(listOf("<p>The heart has four chambers.</p>"), names("block_content/${blocks[0]}", "Content"))
        assertEquals(listOf("img/heart.webp", "img/heart2.webp"), names("list_images4item/${2 + 77891174}", "urlFull"))
    }

    @Test
    fun starsAndUnstarsATitle() {
        // The favourite query's first column reads 0 or 1 for title 2.
        fun starred() = resolver.query(uri("favorite/2"), null, null, null, null)!!.use { it.moveToFirst(); it.getInt(0) }
        assertEquals(0, starred())
        resolver.insert(uri("favorite/2"), null)
        assertEquals(1, starred())
        assertEquals(listOf("Heart"), names("titles?favorites=true"))
        // Delete returns the rows removed: one, for the single starred title.
        assertEquals(1, resolver.delete(uri("favorite/2"), null, null))
        assertEquals(emptyList<String>(), names("favorites"))
    }

    @Test
    fun historyDoesNotRepeatTheNewestItem() {
        resolver.insert(uri("history_iem/2"), null)
        resolver.insert(uri("history_iem/2"), null)
        resolver.insert(uri("history_iem/5"), null)
        // Inserts 2, 2 and 5. The repeated 2 is not added again and the newest comes first, so
        // title 5 precedes title 2.
        assertEquals(listOf("Femur", "Heart"), names("history"))
    }
}
