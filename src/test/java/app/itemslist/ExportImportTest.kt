/*
 * Checks export and import of the user's lists on the main screen without a real document picker.
 * choose posts the event that opens the export/import dialog and presses one of its buttons, pick
 * answers the picker the activity started with a temporary file, and waitForToast polls until the
 * outcome toast appears. The user data is read straight from four tables of the dictionary
 * database as ordered rows joined into strings, so the states before export, after clearing and
 * after import compare as plain lists.
 */
package app.itemslist

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.events.EventDialogExportImport
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import io.requery.android.database.sqlite.SQLiteDatabase
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Export/import of the user's lists from the main screen, through the document pickers' results. */
@RunWith(RobolectricTestRunner::class)
class ExportImportTest {

    /**
     * TemporaryFolder gives each test fresh files and deletes them after the test.
     */
    @get:Rule
    val temp = TemporaryFolder()

    private val app = MyApplication.getInstance()
    private lateinit var activity: ItemsListActivity
    private lateinit var db: SQLiteDatabase

    @Before
    fun setUp() {
        StaticData.load(app)
        app.dictionary.unzipMainDatabase(app)
        // The activity is built and set up first; the dictionary is then opened so the test can
        // write to the same database through db.
        activity = Robolectric.buildActivity(ItemsListActivity::class.java).setup().get()
        app.dictionary.open()
        db = app.dictionary.database!!
        shadowOf(Looper.getMainLooper()).idle()
        // The session's unlock (set by an earlier test's premium pass) starts off.
        PreferencesHelper::class.java.getDeclaredField("exportImportForSession")
            .apply { isAccessible = true }.setBoolean(null, false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the export/import dialog as MainLambda asks for it and presses [button]. */
    private fun choose(button: Int) {
        // The dialog is opened by posting the event on the default EventBus; the title check makes
        // sure the latest dialog is the export/import one and not an older one.
        EventBus.getDefault().post(EventDialogExportImport())
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.export_import_title), dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // In these tests the positive button leads to an ACTION_CREATE_DOCUMENT picker (export)
        // and the neutral button to an ACTION_OPEN_DOCUMENT picker (import).
        dialog.getButton(button).performClick()
        idle()
    }

    /** Answers the document picker the activity started with [file]. */
    private fun pick(action: String, file: File) {
        // Clearing earlier toasts stops a previous run's identical message, as in the second
        // import, from ending waitForToast early.
        ShadowToast.reset()
        // Takes the pending activity-for-result request; a wrong action means the other button's
        // flow was started.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        // Delivers RESULT_OK with the file's Uri to the activity as the picker's result.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun waitForToast(resId: Int) {
        val text = activity.getString(resId)
        // Polls for up to ten seconds, idling the main looper and sleeping 20 ms between checks so
        // work off the main thread has time to finish.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (ShadowToast.getTextOfLatestToast() == text) return
            Thread.sleep(20)
        }
        throw AssertionError("no toast \"$text\", last: ${ShadowToast.getTextOfLatestToast()}")
    }

    /**
     * Each row becomes its columns joined by "|", with SQL NULL written as "null"; e.g. the
     * history row (3, NULL) gives "3|null".
     */
    private fun rows(sql: String): List<String> = db.query(sql).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) ?: "null" } else null }.toList()
    }

    /**
     * Favourites, history, watch-later and starred dictionary rows, in that order, each sorted so
     * equal data compares equal.
     */
    private fun userData() = listOf(
        rows("SELECT lang, url FROM favorites ORDER BY url"),
        rows("SELECT itemId, url FROM history ORDER BY _id"),
        rows("SELECT Id FROM watchLater ORDER BY Id"),
        rows("SELECT _id FROM dictionary WHERE is_favorites=1 ORDER BY _id"),
    )

    private fun clearUserData() {
        db.execSQL("DELETE FROM favorites")
        db.execSQL("DELETE FROM history")
        db.execSQL("DELETE FROM watchLater")
        db.execSQL("UPDATE dictionary SET is_favorites=0")
    }

    @Test
    fun exportThenImportRoundTripsTheUserLists() {
        PreferencesHelper.setAdsDisabled(app, true)
        // Nulls in either history column and an apostrophe in a url check that these values
        // survive the round trip unchanged.
        db.execSQL("INSERT INTO favorites(lang, url) VALUES(?, ?)", arrayOf<Any?>("en", "https://example.org/a"))
        db.execSQL("INSERT INTO history(itemId, url) VALUES(?, ?)", arrayOf<Any?>(3, null))
        db.execSQL("INSERT INTO history(itemId, url) VALUES(?, ?)", arrayOf<Any?>(null, "https://example.org/it's"))
        db.execSQL("INSERT INTO watchLater(Id) VALUES(?)", arrayOf<Any?>(1))
        db.execSQL("UPDATE dictionary SET is_favorites=1 WHERE _id=?", arrayOf<Any?>(5))
        val before = userData()

        val file = temp.newFile("lists.zip")
        choose(DialogInterface.BUTTON_POSITIVE)
        pick(Intent.ACTION_CREATE_DOCUMENT, file)
        waitForToast(R.string.export_import_saved)
        // The export must have written something into the chosen file.
        assertTrue(file.length() > 0)

        clearUserData()
        // All four lists must be empty before the import.
        assertEquals(listOf(emptyList<String>(), emptyList(), emptyList(), emptyList()), userData())

        choose(DialogInterface.BUTTON_NEUTRAL)
        pick(Intent.ACTION_OPEN_DOCUMENT, file)
        waitForToast(R.string.export_import_loaded)
        assertEquals(before, userData())
        assertEquals(listOf("en|https://example.org/a"), before[0])
        assertEquals(listOf("3|null", "null|https://example.org/it's"), before[1])

        // Loading the same file again adds nothing twice.
        choose(DialogInterface.BUTTON_NEUTRAL)
        pick(Intent.ACTION_OPEN_DOCUMENT, file)
        waitForToast(R.string.export_import_loaded)
        assertEquals(before, userData())
    }

    @Test
    fun damagedFileReportsAnErrorAndChangesNothing() {
        PreferencesHelper.setAdsDisabled(app, true)
        db.execSQL("INSERT INTO watchLater(Id) VALUES(?)", arrayOf<Any?>(2))
        val before = userData()
        val file = temp.newFile("damaged.zip")
        // Contents that cannot be read as an exported file; the import must fail and leave the
        // watch-later row as it was.
        file.writeBytes(byteArrayOf(0x50, 0x4b, 0x03, 0x04, 1, 2, 3, 4, 5) + "not a zip".toByteArray())

        choose(DialogInterface.BUTTON_NEUTRAL)
        pick(Intent.ACTION_OPEN_DOCUMENT, file)
        waitForToast(R.string.export_import_load_failed)
        assertEquals(before, userData())
    }

    @Test
    fun withoutPremiumOrAwardTheRewardedOfferComesFirst() {
        // With ads on and no reward earned, export offers the rewarded ad and starts no picker, so
        // no request for a result is pending.
        PreferencesHelper.setAdsDisabled(app, false)
        choose(DialogInterface.BUTTON_POSITIVE)
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.export_import_rewarded_msg), offer.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
