/*
 * Reads and edits the unpacked sample database through RepoItems. It looks up titles by id, name
 * and entity id, an article's video links and a link's info, then adds and removes a watch-later
 * entry.
 */
package com.sylerel.medical.app.data.databases

import app.fulltext.DictionaryDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepoItemsTest {
    @Before
    fun unpackSample() {
        val app = RuntimeEnvironment.getApplication()
        // Unpacked before each test, so every test reads the same sample data.
        DictionaryDatabase.getInstance(app).unzipMainDatabase(app)
    }

    @Test
    fun findsTitlesVideosAndLinks() = runBlocking {
        assertEquals("Heart", RepoItems.getTitleById(2).name)
        assertEquals(1, RepoItems.getTitleByName("Aorta").id)
        assertEquals(2, RepoItems.getTitleByEntityId(1002).id)
        val video = RepoItems.getListVideoLinks(2).single()
        assertEquals(7 to "heart7", video.id to video.videoContentId)
        val link = RepoItems.getLinkInfo("x-data://link/1")!!
        assertEquals("https://example.org/heart-sounds", link.externalUrl)
    }

    @Test
    fun togglesListsAndRemovesWatchLater() = runBlocking {
        var added: Boolean? = null
        // The first callback reports whether the toggle added: true means item 1 was not yet on
        // the list. Errors are rethrown so they fail the test.
        RepoItems.toggleWatchLater(1, { added = it }, { throw it })
        assertEquals(true, added)
        RepoItems.watchLaterList().use { assertTrue(it.moveToFirst()); assertEquals("x-data://link/1", RepoItems.getLinkInfo(it).link) }
        var removed = false
        RepoItems.removeWatchLater(1, { removed = true }, { throw it })
        RepoItems.watchLaterList().use { assertEquals(0, it.count) }
        assertTrue(removed)
    }
}
