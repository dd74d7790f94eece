/*
 * Checks that the banner flow fills the ad frame for a user who is not premium and empties it for
 * a premium one. Each test builds a layout holding the frame and the sponsored label, runs initAds
 * and asserts the banner state reached. It then calls showBanner or hideBanner on that frame. The
 * taller screen qualifier keeps the height rule from hiding the banner.
 */
package com.sylerel.medical.app.ads

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdView
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Screens up to 480 dp high get no network banner, so these run on a taller one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class BannerTest {

    /** The ad frame, with the "sponsored" label beside it, as the app's screens hold it. */
    private fun adFrame(activity: AppCompatActivity): FrameLayout {
        // Both views carry the app's ids, so the label can be found again by R.id.sponsoredText
        // after the banner shows.
        val frame = FrameLayout(activity).apply { id = R.id.adFrame }
        activity.setContentView(LinearLayout(activity).apply {
            addView(TextView(activity).apply { id = R.id.sponsoredText })
            addView(frame)
        })
        return frame
    }

    @Test
    fun bannerShownInTheAdFrameWhenNotPremium() {
        val activity = startedActivity()
        val frame = adFrame(activity)
        // The network must report Internet before initAds, and only then does the test expect
        // ShowBanner.
        online(activity)
        val manager = initAds(activity)
        assertEquals(AdsManager.StateAdsBanner.ShowBanner, manager.stateAdsBanner.value)

        // showBanner suspends, so it runs in the activity's scope. The wait below spins the main
        // looper until the AdView in the frame has one child.
        activity.lifecycleScope.launch { manager.showBanner(activity, frame) }

        waitUntil { (frame.getChildAt(0) as? AdView)?.childCount == 1 }
        assertEquals(View.VISIBLE, frame.visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.sponsoredText).visibility)
    }

    @Test
    fun bannerHiddenWhenPremium() {
        val activity = startedActivity()
        val frame = adFrame(activity)
        buyPremium(activity)
        val manager = initAds(activity)
        assertEquals(AdsManager.StateAdsBanner.HideBanner, manager.stateAdsBanner.value)

        manager.hideBanner(frame)

        assertEquals(0, frame.childCount)
        assertEquals(View.GONE, frame.visibility)
    }
}
