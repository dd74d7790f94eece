package app.awards2

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ads.waitUntil
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AwardScreenTest {

    @Test
    fun awardScreenOpensAndActivatesAFeature() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.getSharedPreferences("preferences_helper", Context.MODE_PRIVATE).edit().putInt("award", 60).commit()
        val screen = AwardDescriptionDialog()
        screen.show(activity.supportFragmentManager, "award")
        waitUntil { screen.dialog?.isShowing == true }
        val root = screen.requireView()

        assertEquals(activity.getString(R.string.award_for_entry_all_award, "60"), root.findViewById<TextView>(R.id.allAward).text.toString())
        root.findViewById<View>(R.id.printPdfButton).performClick()

        waitUntil { PreferencesHelper.featureIsActivated(3) }
        waitUntil { root.findViewById<View>(R.id.printPdfEnabled).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.award_for_entry_all_award, "10"), root.findViewById<TextView>(R.id.allAward).text.toString())
        assertTrue(root.findViewById<View>(R.id.fulltextsearchMessage).visibility == View.GONE)
    }
}
