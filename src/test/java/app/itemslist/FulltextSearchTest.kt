/*
 * Exercises the full-text chip on the main screen: installing the index from a raw resource,
 * searching inside articles, the suggestion fallback, and the unlock offered without premium. Each
 * test unpacks the main database, builds a fresh ItemsListActivity, waits for its 12-row list, and
 * then polls the main looper until the chip or the list reaches the expected state. The session
 * unlock flag in PreferencesHelper outlives a test, so it is cleared by reflection before and
 * after each one. TruncatedFtsResources hands out a half-length index stream for the one test of a
 * broken install.
 */
package app.itemslist

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.fulltext.DictionaryDatabase
import app.titles.ui.TitleDefinitionViewHolder
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ads.buyPremium
import com.sylerel.medical.app.ads.initAds
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowResources

/** The full-text chip of the main screen: index install, full-text search, suggestions, unlock. */
@RunWith(RobolectricTestRunner::class)
class FulltextSearchTest {

    private lateinit var activity: ItemsListActivity
    private lateinit var list: RecyclerView
    /**
     * A getter, so each use reads the current application singleton.
     */
    private val app get() = MyApplication.getInstance()
    /**
     * Where the installed index is expected: ftsFileName inside the dictionary's DB_PATH.
     */
    private val ftsFile get() = File(app.dictionary.DB_PATH, DictionaryDatabase.ftsFileName())

    @Before
    fun setUp() {
        // Also run first, so a flag left set by a test of another class is cleared too.
        endSession()
        StaticData.load(app)
        app.dictionary.unzipMainDatabase(app)
        activity = Robolectric.buildActivity(ItemsListActivity::class.java).setup().get()
        list = activity.findViewById(R.id.item_list)
        // Twelve rows is the unfiltered list every test starts from.
        waitFor { list.adapter!!.itemCount == 12 }
    }

    /** Full-text search unlocked for the session would leak into later tests of this process. */
    @After
    fun endSession() {
        PreferencesHelper::class.java.getDeclaredField("fulltextForSession").apply { isAccessible = true }
            .setBoolean(null, false)
    }

    /**
     * Idles the main looper and sleeps 20 ms between checks, giving up after ten seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * Re-read on each use, so it follows the activity's current chip view.
     */
    private val chip get() = activity.filterFulltext
    private fun chipText() = chip.text.toString()
    /**
     * as? gives null when no dialog exists or the latest one is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * Without the index the tap asks first; the positive button starts the install.
     */
    private fun tapChipAndInstall() {
        chip.performClick()
        waitFor { latestDialog()?.isShowing == true }
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** With the index unpacked, a premium user's tap turns the chip on without a dialog. */
    private fun chipOnForPremium() {
        // With the index unpacked beforehand there is nothing to install, so a premium tap needs
        // no dialog.
        app.dictionary.unzipFulltextDatabase(app)
        buyPremium(activity)
        chip.performClick()
        waitFor { chip.isChecked }
        assertNull(latestDialog())
    }

    /**
     * After the count is reached, the list is laid out at 1080 by 4000 so a view holder exists for
     * each position read.
     */
    private fun search(text: String, count: Int): List<String> {
        activity.findViewById<EditText>(R.id.searchField).setText(text)
        waitFor { list.adapter!!.itemCount == count }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until count).map {
            (list.findViewHolderForAdapterPosition(it) as TitleDefinitionViewHolder).titleText.text.toString()
        }
    }

    @Test
    fun tapWithoutIndexAsksInstallsShowsProgressAndTurnsOn() {
        buyPremium(activity)
        // The loading label appears only while the install runs, so every text the chip takes is
        // recorded and checked afterwards.
        val texts = ArrayList<String>()
        chip.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { texts.add(s.toString()) }
        })
        assertFalse(ftsFile.exists())
        tapChipAndInstall()
        waitFor { chip.isChecked }
        assertTrue(activity.getString(R.string.fulltext_search_chip_by_fulltext_index_loading) in texts)
        assertTrue(ftsFile.exists())
        assertEquals(activity.getString(R.string.fulltext_search_chip_by_fulltext), chipText())
    }

    @Test
    @Config(shadows = [TruncatedFtsResources::class])
    fun truncatedIndexIsReportedAsError() {
        buyPremium(activity)
        tapChipAndInstall()
        // A failed install shows the error label, leaves the chip off and leaves no index file
        // behind.
        waitFor { chipText() == activity.getString(R.string.fulltext_search_chip_by_fulltext_error_uploading_index) }
        assertFalse(chip.isChecked)
        assertFalse(ftsFile.exists())
    }

    @Test
    fun wordInsideArticlesFindsTheirTitlesWithCountOnChip() {
        chipOnForPremium()
        assertEquals(listOf("Anemia", "Lung"), search("oxygen", 2))
        // The chip appends the result count to its label, e.g. two matches give the label followed
        // by " - 2".
        waitFor { chipText() == activity.getString(R.string.fulltext_search_chip_by_fulltext) + " - 2" }
    }

    @Test
    fun misspeltWordFallsBackToSuggestionsAndFindsNothing() {
        chipOnForPremium()
        // Android's SQLite has no spellfix1: the suggestion query fails and gives no words.
        search("oxygne", 0)
        assertTrue(chip.isChecked)
        // With nothing found the chip stays on and the search hint is shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchHint).visibility)
    }

    @Test
    fun rewardDialogOffersPremiumAndTheAdUnlocks() {
        app.dictionary.unzipFulltextDatabase(app)
        // The rewarded ad must be loaded for the offer dialog to unlock through it.
        val ads = initAds(activity)
        waitFor { ads.getRewardedAds() != null }

        chip.performClick()
        waitFor { latestDialog()?.isShowing == true }
        // The neutral button leads to the premium screen and leaves the chip off.
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(chip.isChecked)

        chip.performClick()
        waitFor { latestDialog()?.isShowing == true }
        val offer = latestDialog()!!
        // The positive button shows the ad; the new latest dialog is the ad, and dismissing it
        // earns the unlock that turns the chip on and activates full-text search.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== offer }
        ShadowDialog.getLatestDialog().dismiss()
        waitFor { chip.isChecked }
        assertTrue(PreferencesHelper.isFulltextSearchActive)
    }
}

/** The raw fts resource cut off halfway, as an interrupted copy leaves it. */
@Implements(Resources::class)
class TruncatedFtsResources : ShadowResources() {
    /**
     * The Resources instance being shadowed, used to read the real resource bytes.
     */
    @RealObject
    private lateinit var real: Resources

    /**
     * Replaces the one-argument openRawResource for every resource during the annotated test.
     */
    @Implementation
    fun openRawResource(id: Int): InputStream {
        // The two-argument overload on the real object reads the actual resource without coming
        // back into this method.
        val stream = real.openRawResource(id, TypedValue())
        // Only the fts resource is cut; every other resource is returned as is.
        if (id != R.raw.fts) return stream
        val bytes = stream.use { it.readBytes() }
        // Keeps the first half, rounded down, e.g. 1001 bytes become 500.
        return ByteArrayInputStream(bytes.copyOf(bytes.size / 2))
    }
}
