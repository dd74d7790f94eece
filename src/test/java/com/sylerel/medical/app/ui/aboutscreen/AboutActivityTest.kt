/*
 * Builds the about screen, taps its rows and reads each started intent from the shadow
 * application. Mail and share go through a chooser, rating opens the store page, and the policy
 * and licence rows open WebPageActivity on asset pages. tap() returns null when nothing started,
 * which the second test uses to show that a repeat tap within a second is dropped.
 */
package com.sylerel.medical.app.ui.aboutscreen

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.web.WebPageActivity
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.models.StaticData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
    private val app = shadowOf(about.application)

    private fun tap(id: Int): Intent? {
        about.findViewById<View>(id).performClick()
        return app.nextStartedActivity
    }

    private fun chosen(chooser: Intent): Intent {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The real intent sits in the chooser's EXTRA_INTENT, and a missing one fails here.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun showsTheVersionAndItsRowsOpenMailStoreShareAndTheAssetPages() {
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.ver_app_txt).text.toString())

        val mail = chosen(tap(R.id.contact_us_txt)!!)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@example.com", mail.dataString)

        val rate = tap(R.id.app_in_google_play_img)!!
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=com.soft24hours.dictionaries.dictionary6", rate.dataString)

        val share = chosen(tap(R.id.our_app_in_google_play_txt)!!)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.soft24hours.dictionaries.dictionary6"))

        val privacy = tap(R.id.privacy_policy_txt)!!
        assertEquals(WebPageActivity::class.java.name, privacy.component!!.className)
        // The started intent is replayed into a real WebPageActivity to see which URL its web view
        // loads.
        val page = Robolectric.buildActivity(WebPageActivity::class.java, privacy).setup().get()
        val webView = page.findViewById<WebView>(R.id.webpage_view)
        assertEquals("file:///android_asset/privacy.html", shadowOf(webView).lastLoadedUrl)

        val licences = tap(R.id.open_sources_licenses_img)!!
        assertEquals("file:///android_asset/open_source_licenses.html", licences.getStringExtra(WebPageActivity.EXTRA_URL))
    }

    @Test
    fun aSecondTapWithinASecondIsDroppedAndTheDarkThemeOpensPagesInNightMode() {
        // Theme 1 is the dark one. It is reset in finally because StaticData is shared by every
        // test in the process.
        StaticData.theme = 1
        try {
            assertTrue(tap(R.id.privacy_policy_img)!!.getBooleanExtra(WebPageActivity.EXTRA_NIGHT_MODE, false))
            assertNull(tap(R.id.privacy_policy_img))
            // Moves the main looper's clock a full second, so the third tap falls past the
            // one-second window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(WebPageActivity::class.java.name, tap(R.id.privacy_policy_img)!!.component!!.className)
        } finally {
            StaticData.theme = 0
        }
    }
}
