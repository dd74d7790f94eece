/*
 * Covers what the main screen does once its banner state turns Offline: the first award dialog,
 * the rate dialog, the in-app review flow and the premium offer, plus the consent callback and
 * install referrer logging. Each prompt test writes preferences through settings, opens
 * ItemsListActivity with openOffline and then looks for a tagged fragment or a started activity.
 * setUp loads StaticData and unpacks the main database before any activity is built. It also
 * clears ReviewHelper's static manager and info and resets the premium config, because these live
 * on objects that outlast a single test.
 */
package app.itemslist

import android.os.Bundle
import android.os.Looper
import app.remoteconfig.PremiumConfig
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.testing.FakeReviewManager
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rate.ReviewHelper
import referrer.InstallReferrerListener

/** Start-up prompts of the main screen, shown when the banner state goes Offline. */
@RunWith(RobolectricTestRunner::class)
class StartupPromptsTest {

    /**
     * The application singleton; its preferences, dictionary and manager carry over between tests,
     * hence the resets in setUp.
     */
    private val app = MyApplication.getInstance()
    /**
     * One day in milliseconds, used to move the first start time into the past.
     */
    private val day = 86_400_000L

    @Before
    fun setUp() {
        StaticData.load(app)
        app.dictionary.unzipMainDatabase(app)
        ReviewHelper.reviewManager = null
        ReviewHelper.reviewInfo = null
        app.manager.premiumConfig = PremiumConfig()
    }

    /**
     * commit writes the first start time and rate state synchronously, so they are stored before
     * the activity reads them; the launch count is saved separately.
     */
    private fun settings(firstStart: Long, rateState: Int, launches: Int) {
        app.getSharedPreferences(StaticData.PREFS, 0).edit()
            .putLong("first_start_time", firstStart).putInt("rate_state", rateState).commit()
        StaticData.saveLaunchCount(app, launches)
    }

    /** Opens the main screen and lets the banner state go Offline, as the ads start does. */
    private fun openOffline(): ItemsListActivity {
        val activity = Robolectric.buildActivity(ItemsListActivity::class.java).setup().get()
        // Calls updateBannerState directly and blocks until it returns, instead of waiting for the
        // ads to start.
        runBlocking { activity.updateBannerState(AdsManager.StateAdsBanner.Offline) }
        // Idles the main looper five times so that messages queued while earlier ones ran are also
        // handled.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        return activity
    }

    @Test
    fun firstAwardDialogShowsOnce() {
        val activity = openOffline()
        // With default preferences the award dialog appears and needShowFirstAwardDialog is
        // cleared, which keeps it from showing a second time.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("AwardDescriptionDialog"))
        assertFalse(PreferencesHelper.needShowFirstAwardDialog)
    }

    @Test
    fun rateDialogAfterEnoughStartsAndDays() {
        PreferencesHelper.needShowFirstAwardDialog = false
        // First start ten days back, rate state 0 and ten launches are enough for the rate dialog;
        // once it has been shown, the rate state reads 2.
        settings(System.currentTimeMillis() - 10 * day, 0, 10)
        val activity = openOffline()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("dlgRate"))
        assertEquals(2, StaticData.rateState())
    }

    @Test
    fun reviewFlowWithNewPremiumConfig() {
        PreferencesHelper.needShowFirstAwardDialog = false
        // With useNewCorePremiumConfig the prompt uses the review manager. The wrapper delegates
        // to FakeReviewManager and only records whether launchReviewFlow was reached.
        app.manager.premiumConfig = PremiumConfig(useNewCorePremiumConfig = true)
        val fake = FakeReviewManager(app)
        var launched = false
        ReviewHelper.reviewManager = object : ReviewManager {
            override fun requestReviewFlow() = fake.requestReviewFlow()
            override fun launchReviewFlow(a: android.app.Activity, info: ReviewInfo) =
                fake.launchReviewFlow(a, info).also { launched = true }
        }
        openOffline()
        assertTrue(launched)
    }

    @Test
    fun premiumOfferAfterItsDelayAndEnoughStarts() {
        PreferencesHelper.needShowFirstAwardDialog = false
        // With rate state 1 the screen is opened three times: zero days and ten launches, ten days
        // and four launches, then ten days and five launches. Only the last opens
        // PremiumBayActivity, so both the delay and a count of five launches are required.
        settings(System.currentTimeMillis(), 1, 10)
        assertNull(shadowOf(openOffline()).nextStartedActivity)
        settings(System.currentTimeMillis() - 10 * day, 1, 4)
        assertNull(shadowOf(openOffline()).nextStartedActivity)
        settings(System.currentTimeMillis() - 10 * day, 1, 5)
        val started = shadowOf(openOffline()).nextStartedActivity
        assertEquals(PremiumBayActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun privacyConsentAcceptedRunsTheAction() {
        val activity = Robolectric.buildActivity(ItemsListActivity::class.java).setup().get()
        var granted = false
        // The action runs and the activity is not finishing, which is the accepted-consent path.
        runBlocking { activity.showConsentDialog { granted = true } }
        assertTrue(granted)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun installReferrerSendsCampaign() {
        val activity = Robolectric.buildActivity(ItemsListActivity::class.java).setup().get()
        // A client that always reports ready and returns a fixed UTM string, so no service
        // connection is made.
        activity.referrerClient = object : InstallReferrerClient() {
            override fun isReady() = true
            override fun startConnection(listener: InstallReferrerStateListener) {}
            override fun endConnection() {}
            override fun getInstallReferrer() = ReferrerDetails(Bundle().apply {
                putString("install_referrer", "utm_source=news&utm_medium=mail&utm_campaign=spring")
            })
        }
        // Response 0 is InstallReferrerResponse.OK. The log line lists source, medium and campaign
        // in that order, separated by commas.
        InstallReferrerListener(activity, 15).onInstallReferrerSetupFinished(0)
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("campaign_details news, mail, spring") })
    }
}
