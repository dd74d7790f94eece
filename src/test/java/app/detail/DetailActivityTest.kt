/*
 * Robolectric tests of the article screen against the sample dictionary, which is unpacked before
 * each test. Each test opens the screen by item id or URL and waits for the HTML that the WebView
 * was given. Links are driven by calling the WebView client directly. The tests check toasts,
 * started intents, and the history and watch_later tables read through the content provider. Every
 * opened controller is kept so it can be torn down after the test.
 */
package app.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.fulltext.DictionaryDatabase
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import util.LinkCache
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Holds the controller of every screen opened by open, so closeScreens can destroy each one
     * after every test.
     */
    private val opened = ArrayList<ActivityController<DetailActivity>>()

    /** The bus outlives a test: a screen left open would take the next test's link taps. */
    @After
    fun closeScreens() {
        // Pause, stop and destroy follow the lifecycle order.
        opened.forEach { it.pause().stop().destroy() }
    }

    @Before
    fun unpackSample() {
        // Both databases are unpacked before each test so the article and full-text data the tests
        // read are present.
        DictionaryDatabase.getInstance(app).run { unzipMainDatabase(app); unzipFulltextDatabase(app) }
    }

    /**
     * Content URIs of the app's provider. The path names the table, such as history or
     * watch_later.
     */
    private fun uri(path: String) = Uri.parse("content://com.soft24hours.dictionaries.dictionary6.base/$path")

    /**
     * Reads one column from every row of a provider table, in cursor order. A null cell becomes an
     * empty string, and the sequence ends at the first failed moveToNext.
     */
    private fun strings(path: String, column: String): List<String> =
        app.contentResolver.query(uri(path), null, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(column)) ?: "" else null }.toList()
        }

    /** Runs the main looper until cond holds; the article is built on background threads. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // The condition is checked before each idle, so a condition that already holds returns at
        // once without running the looper.
        while (!cond()) {
            // Idling runs the main-thread tasks that background work has posted, such as loading
            // the page into the WebView.
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // Sleeps between checks to give background threads time to post their work.
            Thread.sleep(20)
        }
    }

    private fun open(extra: Intent.() -> Unit): DetailActivity {
        val intent = Intent(app, DetailActivity::class.java).apply(extra)
        // setup runs the activity through create, start, resume and visible, so the fragment and
        // its WebView exist before the wait begins.
        val controller = Robolectric.buildActivity(DetailActivity::class.java, intent).setup()
        opened += controller
        val activity = controller.get()
        // Every caller gets an activity whose article HTML is already loaded.
        waitFor("the article page") { page(activity) != null }
        return activity
    }

    private fun webView(activity: DetailActivity): WebView =
        (activity.supportFragmentManager.findFragmentById(R.id.item_detail_container) as DetailFragment).webView!!

    /**
     * The HTML last passed to loadDataWithBaseURL, or null before any article is loaded.
     */
    private fun page(activity: DetailActivity): String? = shadowOf(webView(activity)).lastLoadDataWithBaseURL?.data

    private fun tap(activity: DetailActivity, url: String) {
        val view = webView(activity)
        // Calls the WebView client directly, as a tapped link would. The idle that follows lets
        // the handler's main-thread work run.
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensAnArticleByIdWithItsVideosAndWritesHistory() {
        // Item 2 of the sample is the Heart article, with one video whose id is heart7.
        val activity = open { putExtra("item_id", 2) }
        val html = page(activity)!!
        assertTrue(html.contains("<p>The heart has four chambers.</p>"))
        assertTrue(html.contains("<p>It beats about seventy times a minute at rest.</p>"))
        // Video links use the fun:open_video scheme. Read-later links carry the type, id and
        // title, with + for spaces.
        assertTrue(html.contains("href=\"fun:open_video/heart7\""))
        assertTrue(html.contains("href=\"fun:read_later/video/7/How+the+heart+pumps\""))
        // History is written in the background, so the test waits for its first row.
        waitFor("history") { strings("history", "name").firstOrNull() == "Heart" }
        assertEquals("Heart", activity.findViewById<TextView>(R.id.titleText).text.toString())
    }

    @Test
    fun opensAnArticleByUrl() {
        val activity = open { putExtra("url", "x-data://item/4") }
        assertTrue(page(activity)!!.contains("Each lung takes in oxygen"))
    }

    @Test
    fun readLaterLinkTogglesWatchLater() {
        val activity = open { putExtra("item_id", 2) }
        tap(activity, "fun:read_later/video/7/How+the+heart+pumps")
        waitFor("added toast") { ShadowToast.getTextOfLatestToast() == "Added to watch later" }
        assertEquals(listOf("x-data://video/7/How the heart pumps"), strings("watch_later", "LinkUrl"))
        // A second tap on the same link removes the entry again.
        tap(activity, "fun:read_later/video/7/How+the+heart+pumps")
        waitFor("removed toast") { ShadowToast.getTextOfLatestToast() == "Removed from watch later" }
        assertEquals(emptyList<String>(), strings("watch_later", "LinkUrl"))
    }

    @Test
    fun videoLinkOpensTheVideo() {
        val activity = open { putExtra("item_id", 2) }
        tap(activity, "fun:open_video/heart7")
        // peekNextStartedActivity leaves the intent queued for nextStartedActivity to take.
        waitFor("video") { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The id from the video link becomes part of a watch URL.
        assertEquals("https://www.youtube.com/watch?v=heart7", started.dataString)
    }

    @Test
    fun plainLinkOpensThePreviewSheetAndItsOpenButton() {
        val activity = open { putExtra("item_id", 2) }
        // An x-data link opens the preview sheet instead of navigating.
        tap(activity, "x-data://link/1")
        var sheet: LinkInfoBottomSheet? = null
        waitFor("the sheet's text") {
            sheet = activity.supportFragmentManager.findFragmentByTag("PreviewLinkModalBottomSheet") as LinkInfoBottomSheet?
            sheet?.view?.findViewById<TextView>(R.id.textDefinition)?.text?.toString() == "Heart sounds explained."
        }
        assertEquals(app.getString(R.string.open_in_external_app), sheet!!.buttonOpen.text.toString())
        // Link opens closer than 3 s to the previous one are dropped; the clock starts near 0 here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // The open button starts a view intent for the link's external address.
        sheet!!.buttonOpen.performClick()
        waitFor("the link") { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/heart-sounds", started.dataString)
    }

    @Test
    fun sheetsWatchLaterButtonAddsTheLink() {
        val activity = open { putExtra("item_id", 2) }
        tap(activity, "x-data://link/1")
        var sheet: LinkInfoBottomSheet? = null
        waitFor("the sheet") {
            sheet = activity.supportFragmentManager.findFragmentByTag("PreviewLinkModalBottomSheet") as LinkInfoBottomSheet?
            sheet?.view?.findViewById<TextView>(R.id.textDefinition)?.text?.isNotEmpty() == true
        }
        // The sheet's favourite button adds the link itself, as an x-data URL, to the same
        // watch-later table.
        sheet!!.buttonAddFavorite.performClick()
        waitFor("added toast") { ShadowToast.getTextOfLatestToast() == "Added to watch later" }
        assertEquals(listOf("x-data://link/1"), strings("watch_later", "LinkUrl"))
    }

    @Test
    fun headerImageOpensTheGalleryWithTheItemsImages() {
        val activity = open { putExtra("item_id", 2) }
        // The click queues an intent for GalleryActivity, and the test builds the gallery from
        // that intent by hand.
        activity.headerView!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, intent.component!!.className)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = gallery.findViewById<androidx.viewpager.widget.ViewPager>(R.id.container)
        // Item 2 has two images in the sample.
        assertEquals(2, pager.adapter!!.count)
    }

    @Test
    fun feedbackLinkOpensAnEmailChooser() {
        val activity = open { putExtra("item_id", 2) }
        activity.findViewById<TextView>(R.id.feedBackText).performClick()
        // The feedback e-mail is wrapped in a chooser, and the mail intent travels as its
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The subject carries the language code and the article title.
        assertEquals("Dictionary: en/Heart", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun sponsoredLinkShowsUnderTheArticleAndOpens() {
        // LinkCache is a process-wide object, so the finally block clears it for later tests.
        LinkCache.links = listOf(Link("https://example.org/sponsor", "A sponsor", Link.PRIORITY.MEDIUM))
        try {
            val activity = open { putExtra("item_id", 2) }
            val text = activity.findViewById<TextView>(R.id.textUnderDefinition)
            assertEquals(View.VISIBLE, text.visibility)
            // The sponsored link's title is shown with an "(ad)" suffix.
            assertEquals("A sponsor (ad)", text.text.toString())
            text.performClick()
            assertEquals("https://example.org/sponsor", shadowOf(activity).nextStartedActivity.dataString)
        } finally {
            LinkCache.links = emptyList()
        }
    }

    @Test
    fun noSponsoredLinksWithoutLinks() {
        val activity = open { putExtra("item_id", 2) }
        // With LinkCache empty, no link is picked and the text stays hidden.
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.textUnderDefinition).visibility)
    }

    @Test
    fun printNeedsTheAwardFeatureOrAnAd() {
        val activity = open { putExtra("item_id", 2) }
        // Without the feature the print asks for a rewarded ad, and there is none loaded here.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.itemPdf))
        // A toast with rewarded_failed_show is the only sign that no ad could be shown.
        waitFor("no-ad toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.rewarded_failed_show) }

        // With it the page goes to the print manager at once (no print service runs here).
        app.getSharedPreferences("preferences_helper", Context.MODE_PRIVATE).edit()
            .putBoolean("feature_activated_${PrintArticleAction.FEATURE_PDF}", true).commit()
        // The reset makes the count below cover only the second selection.
        ShadowToast.reset()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.itemPdf))
        shadowOf(Looper.getMainLooper()).idle()
        // No toast means the print went ahead without an ad.
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
