/*
 * Runs the app's start path end to end through AppHost: launcher start, page deep links, the links
 * list download, a damaged archive, restart and the split-install language flow. The tests read
 * the chain of started activities from AppHost's activities and current, and some call settle
 * before checking. One test serves files from a local LinksServer on port 8765 and stops it in
 * finally. Others change resources, connectivity or the splash's flags to reach a branch.
 */
package app.splash

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.view.animation.AlphaAnimation
import android.webkit.WebView
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.deeplinks.DeepLinkActivity
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import host.AppHost
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherGoesFromTheSplashToTheMainScreen() {
        val host = AppHost().launch()
        // The first recorded activity is the splash, and the last one is the main screen.
        assertTrue(host.activities.first().get() is FirstPrepare)
        assertTrue(host.current is ItemsListActivity)
    }

    @Test
    fun pageDeepLinkGoesThroughTheSplashToThePage() {
        // The page segment holds a percent-encoded URL, and the assertion expects it decoded, with
        // %3A and %2F turned back into ":" and "/".
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/page/en/x-data%3A%2F%2Fitem%2F4"), app, DeepLinkActivity::class.java)
        val host = AppHost().launch(link)
        // The main screen is started beneath the page on the way through.
        assertTrue(host.activities.any { it.get() is ItemsListActivity })
        val page = host.current as DetailActivity
        assertEquals("x-data://item/4", page.intent.getStringExtra("url"))
        host.settle(5)
        // After settling, the web view has received HTML through loadDataWithBaseURL that contains
        // the item's text.
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webViewContainer)).lastLoadDataWithBaseURL.data.contains("Each lung takes in oxygen"))
    }

    @Test
    fun startLoadsTheLinksListFromTheLinksServer() {
        // Serves a single-entry links_v2.json from a temporary folder.
        val folder = java.nio.file.Files.createTempDirectory("links").toFile()
        java.io.File(folder, "links_v2.json").writeText(
            """[{"url": "https://example.org/served", "definition": "Served", "priority": "HIGH"}]""")
        val server = host.links.LinksServer(8765, folder).start()
        // Stopping the server in finally keeps a failed launch from leaving port 8765 bound for
        // later tests.
        try {
            AppHost().launch()
        } finally {
            server.stop()
        }
        // Both the in-memory cache and the JSON kept by StaticData hold the served entry.
        assertEquals("https://example.org/served", util.LinkCache.links.single().url)
        assertTrue(StaticData.linksJson().contains("example.org/served"))
    }

    @Test
    fun damagedArchiveShowsTheUnpackErrorInsteadOfTheMainScreen() {
        val resources = app.resources
        // Resources that return only the first half of each raw resource; a 1000-byte archive
        // comes back as its first 500 bytes.
        val damaged = object : Resources(resources.assets, resources.displayMetrics, resources.configuration) {
            override fun openRawResource(id: Int): InputStream {
                val bytes = resources.openRawResource(id).use { it.readBytes() }
                return bytes.copyOf(bytes.size / 2).inputStream()
            }
        }
        // The factory wraps the base context so that every getResources call returns the truncated
        // resources.
        val host = AppHost { base -> object : ContextWrapper(base) { override fun getResources() = damaged } }.launch()
        // The splash stays current and shows an alert with the unpack error and a close-app
        // negative button.
        assertTrue(host.current is FirstPrepare)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.err_unpack_db), shadowOf(dialog).message)
        assertEquals(app.getString(R.string.close_app), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
    }

    @Test
    fun restartDropsTheDatabaseAndReachesTheMainScreenAgain() {
        val host = AppHost().launch()
        val main = host.current!!
        // Keeps the database object so the test can show that restartApp replaced it.
        val database = MyApplication.getInstance().dictionary
        MyApplication.getInstance().restartApp(main)
        host.settle()
        assertTrue(main.isFinishing)
        assertTrue(host.current is ItemsListActivity)
        // Both the main screen and the dictionary are new objects after the restart.
        assertNotSame(main, host.current)
        assertNotSame(database, MyApplication.getInstance().dictionary)
    }

    @Test
    fun offlineLanguageInstallTellsTheUserAndCloses() {
        // With no active network, the start shows the enable-Internet toast and the only activity
        // finishes.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val host = AppHost().launch()
        assertEquals("To download resources you need to enable Internet.", ShadowToast.getTextOfLatestToast())
        assertTrue(host.activities.single().get().isFinishing)
    }

    @Test
    fun cancelledInstallShowsItsMessageOrGoesOnWithTheInstalledLanguage() {
        val splash = Robolectric.buildActivity(FirstPrepare::class.java).create().get()
        // Session 1 with status CANCELED, zero bytes and no modules or languages.
        LanguageInstallListener(splash).onStateUpdate(SplitInstallSessionState.create(
            1, SplitInstallSessionStatus.CANCELED, 0, 0, 0, emptyList(), emptyList()))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // With no language installed, a cancel shows the download-required message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To run the program you need to download resources."))

        // With the language installed, a cancelled confirmation turns offline images off and goes on.
        app.getSharedPreferences("split_install", Context.MODE_PRIVATE).edit()
            .putStringSet("languages", setOf(StaticData.lang)).commit()
        StaticData.images_offline = true
        // onActivityResult is not public, so it is called by reflection with the splash's own
        // request code and a typed null Intent.
        ReflectionHelpers.callInstanceMethod<Any>(splash, "onActivityResult",
            ClassParameter.from(Int::class.java, splash.installRequestCode),
            ClassParameter.from(Int::class.java, Activity.RESULT_CANCELED),
            ClassParameter.from(Intent::class.java, null))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(StaticData.images_offline)
        // A service from the app's own package has been started.
        assertEquals(app.packageName, shadowOf(app).nextStartedService.component!!.packageName)
    }

    @Test
    fun dataReadyBeforeTheLastLogoStepEndsStartsTheNextScreenOnce() {
        val splash = Robolectric.buildActivity(FirstPrepare::class.java).create().get()
        val launches = StaticData.launchCount()
        // The slide step has set the animation flag; then the unpack reports the data ready.
        splash.animationsDone = true
        splash.dataReady = true
        splash.navigateWhenReady()
        splash.logoHoursAnimation = AlphaAnimation(0f, 1f)
        splash.onAnimationEnd(splash.logoHoursAnimation!!)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(shadowOf(splash).nextStartedActivity)
        // A second poll returns null, meaning exactly one activity was started, and the launch
        // count rose by one.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(launches + 1, StaticData.launchCount())
    }
}
