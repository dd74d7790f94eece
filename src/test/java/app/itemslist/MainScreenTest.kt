/*
 * Tests the main screen's list through a real ItemsListActivity: browsing, categories, name
 * search, favourites, history, watch-later and the drawer's links. setUp does what the splash does
 * and builds the activity, and waitFor idles the main looper until the adapter reaches a count. It
 * then lays the list out so the tests and names can fetch view holders by position. Actions go
 * through the activity's views, drawer, menu items and content resolver or through the dictionary
 * object, and outcomes are read from the adapter, toasts and the intents the activity started.
 */
package app.itemslist

import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.titles.ui.TitleDefinitionViewHolder
import app.titles.ui.TitlesAdapter
import app.titles.ui.WatchLaterViewHolder
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.CategoryInfo
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * The controller that created the activity is kept along with the activity it returned.
     */
    private lateinit var controller: ActivityController<ItemsListActivity>
    private lateinit var activity: ItemsListActivity
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        val app = MyApplication.getInstance()
        // What the splash does before it opens the main screen.
        StaticData.load(app)
        app.dictionary.unzipMainDatabase(app)
        controller = Robolectric.buildActivity(ItemsListActivity::class.java).setup()
        activity = controller.get()
        list = activity.findViewById(R.id.item_list)
    }

    /** Idles the main looper until the list's loader has delivered [condition]. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1080, 4000)
                return
            }
            Thread.sleep(20)
        }
        throw AssertionError("list did not load")
    }

    /**
     * Casts the holder at every adapter position, so each row must be a TitleDefinitionViewHolder
     * laid out by waitFor.
     */
    private fun names(): List<String> {
        val adapter = list.adapter as TitlesAdapter
        return (0 until adapter.itemCount).map {
            (list.findViewHolderForAdapterPosition(it) as TitleDefinitionViewHolder).titleText.text.toString()
        }
    }

    /**
     * Returns a check for waitFor rather than a result, so the count is read anew on each poll.
     */
    private fun loaded(count: Int) = { list.adapter!!.itemCount == count }

    private fun chooseInDrawer(id: Long) {
        // Passing true fires the drawer's selection listener, as a user's tap would.
        activity.drawer!!.setSelection(id, true)
    }

    /**
     * Confirms the latest dialog, such as the clear confirmation, and idles so its action runs.
     */
    private fun clickDialogOk() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun browseShowsTitlesAndRowOpensArticle() {
        waitFor(loaded(12))
        assertEquals("Anemia", names()[0])
        (list.findViewHolderForAdapterPosition(0) as TitleDefinitionViewHolder).titleText.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.sylerel.medical.app.ui.detailscreen.DetailActivity", intent.component!!.className)
        // The opened article is named by the row's item_id extra; for Anemia, the first row, that
        // is 7.
        assertEquals(7, intent.getIntExtra("item_id", 0))
    }

    @Test
    fun categoryShowsOnlyItsTitles() {
        waitFor(loaded(12))
        // Category 3 narrows the twelve titles to the three drugs.
        activity.launchCategory(CategoryInfo(3, "Drugs"))
        waitFor(loaded(3))
        assertEquals(listOf("Aspirin", "Insulin", "Penicillin"), names())
    }

    @Test
    fun searchByNameFiltersAndEmptyResultShowsHint() {
        waitFor(loaded(12))
        // "lu" matches Influenza and also Lung, whose L is upper case, so the name filter ignores
        // case.
        activity.findViewById<EditText>(R.id.searchField).setText("lu")
        waitFor(loaded(2))
        assertEquals(listOf("Influenza", "Lung"), names())
        activity.findViewById<EditText>(R.id.searchField).setText("zzz")
        waitFor(loaded(0))
        shadowOf(Looper.getMainLooper()).idle()
        // An empty result hides the filters bar and shows the search hint.
        assertEquals(View.GONE, activity.horizontalScrollViewFiltersBar.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchHint).visibility)
    }

    @Test
    fun starTogglesFavoriteAndFavoritesListShowsStarred() {
        waitFor(loaded(12))
        // Row 1 is Aorta, the title the favourites list must show afterwards.
        val row = list.findViewHolderForAdapterPosition(1) as TitleDefinitionViewHolder
        row.listImage.performClick()
        assertEquals(activity.getString(R.string.addfavorite), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.btn_star_big_on, shadowOf(row.listImage.drawable).createdFromResId)
        chooseInDrawer(MainActivity.FAVORITES_MODE)
        waitFor(loaded(1))
        assertEquals(listOf("Aorta"), names())
        (list.findViewHolderForAdapterPosition(0) as TitleDefinitionViewHolder).listImage.performClick()
        assertEquals(activity.getString(R.string.deletefavorite), ShadowToast.getTextOfLatestToast())
        // Choosing favourites again reloads the list, which must now be empty after the unstar.
        chooseInDrawer(MainActivity.FAVORITES_MODE)
        waitFor(loaded(0))
    }

    @Test
    fun historyListsOpenedTitlesAndClearEmptiesIt() {
        val resolver = activity.contentResolver
        // Two history entries are added through the content provider, with the item ids appended
        // to the history Uri.
        val history = Uri.parse("content://${MainActivity.AUTHORITY}/history_iem")
        resolver.insert(ContentUris.withAppendedId(history, 2), null)
        resolver.insert(ContentUris.withAppendedId(history, 5), null)
        chooseInDrawer(MainActivity.HISTORY_MODE)
        waitFor(loaded(2))
        assertEquals(listOf("Femur", "Heart"), names())
        shadowOf(activity).clickMenuItem(R.id.clear_history)
        clickDialogOk()
        waitFor(loaded(0))
    }

    @Test
    fun watchLaterListsOpensRemovesAndClears() {
        val db = MyApplication.getInstance().dictionary
        // Two watch-later rows; the first links to item 1 and the second holds a saved video.
        db.toggleWatchLater(1)
        db.toggleWatchLater(2)
        chooseInDrawer(MainActivity.WATCH_LATER_MODE)
        waitFor(loaded(2))
        val first = list.findViewHolderForAdapterPosition(0) as WatchLaterViewHolder
        assertEquals("x-data://link/1", first.watchLaterItem!!.link)
        first.titleText.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertNotNull(shadowOf(activity).nextStartedActivity)
        // A saved video opens the video in the outside app.
        (list.findViewHolderForAdapterPosition(1) as WatchLaterViewHolder).titleText.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/watch?v=heart7", video.action to video.dataString)
        // The remove button on the first row drops it, leaving one row.
        first.itemView.findViewById<View>(R.id.imgRemoveFromWatchList).performClick()
        waitFor(loaded(1))
        shadowOf(activity).clickMenuItem(R.id.clear_watch_later)
        clickDialogOk()
        waitFor(loaded(0))
    }

    @Test
    fun drawerItemsStartTheirScreens() {
        // Drawer ids mapped to the activity class each one must start; the remaining ids below
        // start intents or a dialog instead.
        val expected = mapOf(
            4L to "com.sylerel.medical.app.ui.aboutscreen.AboutActivity",
            6L to "com.sylerel.medical.app.ui.settingscreen.SettingsActivity",
            11L to "com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity",
            14L to "com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity",
            15L to "com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity",
        )
        for ((id, className) in expected) {
            chooseInDrawer(id)
            assertEquals(className, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        chooseInDrawer(7L)
        // Item 7 wraps a SENDTO mailto intent in a chooser.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals("android.intent.action.CHOOSER", mail.action)
        val sendTo = mail.getParcelableExtra<android.content.Intent>("android.intent.extra.INTENT")!!
        assertEquals("android.intent.action.SENDTO", sendTo.action)
        assertTrue(sendTo.data.toString().startsWith("mailto:"))
        chooseInDrawer(10L)
        assertEquals("android.intent.action.CHOOSER", shadowOf(activity).nextStartedActivity.action)
        chooseInDrawer(1002L)
        // Item 1002 sends the user to the store app.
        assertEquals("com.android.vending", shadowOf(activity).nextStartedActivity.`package`)
        chooseInDrawer(12L)
        shadowOf(Looper.getMainLooper()).idle()
        // Item 12 shows the award description as a dialog fragment rather than starting a screen.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("AwardDescriptionDialog"))
        chooseInDrawer(MainActivity.HOME_MODE)
        // Home is a mode, not a screen: choosing it only changes selectedMode.
        assertEquals(MainActivity.HOME_MODE, activity.selectedMode)
    }
}
