/*
 * Robolectric test of the daily entry award. The app is launched several times, and the stored day
 * of the last award is moved back one day between launches. The test checks that the total grows
 * by 10 for each new day but not for a second launch on the same day. It then opens the award
 * screen from the drawer and spends the total on the clear-history feature.
 */
package app.awards2

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import app.itemslist.MainActivity
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ads.waitUntil
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AwardScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun awardScreen(host: AppHost) =
        (host.current as MainActivity).supportFragmentManager.findFragmentByTag("AwardDescriptionDialog") as AwardDescriptionDialog

    private fun allAward(screen: Dialog) = screen.findViewById<TextView>(R.id.allAward).text.toString()

    @Test
    fun eachDayOfStartsEarnsTheEntryAwardOnceAndTheAwardScreenSpendsIt() {
        // The dialog on screen: a main screen that an earlier test left loading may be the one that shows it.
        AppHost().launch()
        // The first launch of the day shows the award dialog with 10 as the total.
        assertEquals(app.getString(R.string.award_for_entry_all_award, "10"), allAward(ShadowDialog.getLatestDialog()))
        // A second launch on the same day earns nothing, so the total stays at 10.
        AppHost().launch()
        assertEquals(10, PreferencesHelper.award)
        // Starts on the next two days: the day of the last award goes back one day before each.
        val prefs = app.getSharedPreferences("preferences_helper", Context.MODE_PRIVATE)
        lateinit var host: AppHost
        repeat(2) {
            // Moving award_entry_day back by one makes the next launch count as a new day. commit
            // writes the value before the launch reads it.
            prefs.edit().putLong("award_entry_day", prefs.getLong("award_entry_day", 0L) - 1).commit()
            host = AppHost().launch()
        }
        // Two more days at 10 each give 10 + 10 + 10 = 30.
        assertEquals(30, PreferencesHelper.award)

        (host.current as MainActivity).drawer!!.setSelection(12L, true)
        // Gives the drawer's selection of item 12 time to show the award dialog before the
        // fragment is looked up by its tag.
        host.settle(1)
        val root = awardScreen(host).requireView()
        root.findViewById<View>(R.id.clearHistoryButton).performClick()
        // The purchase completes asynchronously, so the feature flag is awaited first and then the
        // enabled marker.
        waitUntil { PreferencesHelper.featureIsActivated(1) }
        waitUntil { root.findViewById<View>(R.id.clearHistoryEnabled).visibility == View.VISIBLE }
        // Spending the award leaves a total of 0.
        assertEquals(app.getString(R.string.award_for_entry_all_award, "0"), allAward(awardScreen(host).requireDialog()))
        assertTrue(root.findViewById<View>(R.id.fulltextsearchMessage).visibility == View.GONE)
    }
}
