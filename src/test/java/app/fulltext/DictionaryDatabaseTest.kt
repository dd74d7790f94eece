/*
 * Robolectric tests of how the dictionary database is reached and installed. The first checks that
 * the holder's getOrCreate, the application's dictionary property, DictionaryDatabase.getInstance
 * and the application singleton all give one object. The second places a file of another version
 * in DB_PATH and expects the base install check to be true and to delete that file. It then
 * expects the check to be false after unpacking, and expects a second unpack to keep a row starred
 * in between.
 */
package app.fulltext

import com.sylerel.medical.app.application.MyApplication
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DictionaryDatabaseTest {
    @Test
    fun everyAccessPathGivesTheHoldersDatabase() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val db = app.databaseHolder.getOrCreate()
        assertSame(db, app.dictionary)
        assertSame(db, DictionaryDatabase.getInstance(app))
        assertSame(db, MyApplication.getInstance().dictionary)
    }

    @Test
    fun needsInstallUntilUnpackedAndDropsOtherVersions() {
        val app = RuntimeEnvironment.getApplication()
        val db = DictionaryDatabase.getInstance(app)
        val old = java.io.File(db.DB_PATH, "dictionary_v14.db").apply { parentFile!!.mkdirs(); writeText("") }
        assertTrue(db.needInstallOrUpgradeBase())
        assertTrue(!old.exists())
        // No full-text file, and full-text search not unlocked: nothing to install
        assertTrue(!db.needInstallFts())
        db.unzipMainDatabase(app)
        assertTrue(!db.needInstallOrUpgradeBase())
        // Unpacking again (the splash does it on every start) keeps the user's stars.
        db.getFavorite(2, null).close()
        db.database!!.execSQL("UPDATE dictionary SET is_favorites=1 WHERE _id=2")
        db.unzipMainDatabase(app)
        // use closes the cursor; a count of exactly one means the star set on _id 2 outlived the
        // second unpack.
        db.getFavorites(true).use { assertTrue(it.count == 1) }
    }
}
