/*
 * Robolectric tests of the rewarded dialog for full-text search, built on shared helpers that
 * start an activity, set up ads and wait. The positive button shows a rewarded ad and grants the
 * feature only after the ad is dismissed. The negative button pays with the stored award. A large
 * enough award grants the feature, and a smaller one shows an error dialog. Premium users are
 * granted at once, with no dialog.
 */
package app.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ads.AdsManager.Companion.Place
import com.sylerel.medical.app.ads.buyPremium
import com.sylerel.medical.app.ads.idleMain
import com.sylerel.medical.app.ads.initAds
import com.sylerel.medical.app.ads.startedActivity
import com.sylerel.medical.app.ads.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RewardDialogTest {
    /**
     * Set by onRewardWatched. JUnit creates a new instance for each test, so it starts false every
     * time.
     */
    private var granted = false

    /**
     * Offers full-text search with fixed preference tags. The main looper is idled so the dialog
     * is on screen when this returns.
     */
    private fun offerFulltextSearch(activity: androidx.appcompat.app.AppCompatActivity) =
        RewardDialogHelper.showRewardedDialog(
            activity = activity,
            rewardedPlace = Place.FulltextSearch,
            messageResId = R.string.rewarded_dialog_watch_ad,
            titleResId = R.string.rewarded_dialog_watch_ad,
            onClose = {},
            onRewardWatched = { granted = true },
            preferenceTag = "rewarded_fulltext",
            preferenceDeniedTag = "rewarded_fulltext_denied",
            onRewardBuyClicked = {}
        ).also { idleMain() }

    @Test
    fun watchingTheAdGrantsTheReward() {
        val activity = startedActivity()
        val manager = initAds(activity)
        // The rewarded ad loads asynchronously and must be ready before the positive button can
        // show it.
        waitUntil { manager.getRewardedAds() != null }
        offerFulltextSearch(activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        val ad = ShadowDialog.getLatestDialog()
        // The ad appears as a new dialog, and nothing is granted while it is open.
        assertTrue(ad !== dialog && ad.isShowing)
        assertFalse(granted)
        ad.dismiss()
        // Dismissing the ad and idling runs the reward callback.
        idleMain()

        assertTrue(granted)
    }

    @Test
    fun premiumUsersAreNotAsked() {
        val activity = startedActivity()
        buyPremium(activity)
        offerFulltextSearch(activity)

        assertTrue(granted)
        // With premium bought, the callback runs at once and no dialog ever shows.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun awardTooSmallShowsTheShortfall() {
        val activity = startedActivity()
        initAds(activity)
        offerFulltextSearch(activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        // With no award stored, the negative button closes the offer and opens an error dialog
        // instead of granting.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { ShadowDialog.getLatestDialog() !== dialog }

        assertFalse(granted)
        assertFalse(dialog.isShowing)
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.error), shadowTitle(error))
    }

    @Test
    fun awardPaysForTheFeature() {
        val activity = startedActivity()
        // An award of 120 is enough to pay. commit writes it before the dialog reads it.
        activity.getSharedPreferences("preferences_helper", Context.MODE_PRIVATE).edit().putInt("award", 120).commit()
        initAds(activity)
        offerFulltextSearch(activity)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Returns only once the award has paid for the feature and the callback has run.
        waitUntil { granted }
    }

    private fun shadowTitle(dialog: AlertDialog): String =
        dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
}
