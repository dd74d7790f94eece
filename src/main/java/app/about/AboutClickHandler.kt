package app.about

import android.view.View
import app.links.AboutLinks
import app.web.ActivityContext
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity

/**
 * caseIndex picks the action. The pairs 0 and 1, 2 and 3, 4 and 5, and 6 and 7 act the same. Case
 * 8 and any other value open the licenses page.
 */
class AboutClickHandler(
    val activityContext: AboutActivity,
    val caseIndex: Int
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        when (caseIndex) {
            0 -> {
                AboutActivity.sendSupportEmail(activityContext)
            }

            1 -> {
                AboutActivity.sendSupportEmail(activityContext)
            }

            2 -> {
                val context = AboutActivity.zero
                val tempAds = ActivityContext(activityContext)
                // Any theme value other than 0 opens the page in night mode.
                tempAds.setNightMode(StaticData.theme != 0)
                // The page is read from the app's bundled assets, not from the network.
                tempAds.openUrl("file:///android_asset/privacy.html")
            }

            3 -> {
                val context2 = AboutActivity.zero
                val tempAds2 = ActivityContext(activityContext)
                tempAds2.setNightMode(StaticData.theme != 0)
                tempAds2.openUrl("file:///android_asset/privacy.html")
            }

            4 -> {
                AboutLinks.rateApp(activityContext)
            }

            5 -> {
                AboutLinks.rateApp(activityContext)
            }

            6 -> {
                AboutLinks.shareApp(activityContext)
            }

            7 -> {
                AboutLinks.shareApp(activityContext)
            }

            8 -> {
                val context3 = AboutActivity.zero
                val tempAds3 = ActivityContext(activityContext)
                tempAds3.setNightMode(StaticData.theme != 0)
                tempAds3.openUrl("file:///android_asset/open_source_licenses.html")
            }

            else -> {
                val context4 = AboutActivity.zero
                val tempAds4 = ActivityContext(activityContext)
                tempAds4.setNightMode(StaticData.theme != 0)
                tempAds4.openUrl("file:///android_asset/open_source_licenses.html")
            }
        }
    }
}
