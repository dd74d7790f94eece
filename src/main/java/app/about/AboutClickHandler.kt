/*
 * Handles a click on the about screen, where caseIndex is fixed when the handler is built and
 * picks one action for that instance. Indices 0 and 1 send a support email, 2 and 3 open the
 * bundled privacy page, 4 and 5 rate the app, and 6 and 7 share it. Index 8, or any other value
 * including negatives, opens the bundled open-source licenses page. Each local page opens through
 * a new ActivityContext, with its night mode set before the page opens.
 */
package app.about

import android.view.View
import links.AboutLinks
import app.web.ActivityContext
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity

class AboutClickHandler(
    val activity: AboutActivity,
    val caseIndex: Int
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        when (caseIndex) {
            0 -> {
                AboutActivity.sendSupportEmail(activity)
            }

            1 -> {
                AboutActivity.sendSupportEmail(activity)
            }

            2 -> {
                val pageOpener = ActivityContext(activity)
                // Night mode is on for any nonzero StaticData.theme, so theme 0 gives a light page
                // and 1 or 2 gives a dark one; it is set before openUrl is called.
                pageOpener.setNightMode(StaticData.theme != 0)
                pageOpener.openUrl("file:///android_asset/privacy.html")
            }

            3 -> {
                val pageOpener = ActivityContext(activity)
                pageOpener.setNightMode(StaticData.theme != 0)
                pageOpener.openUrl("file:///android_asset/privacy.html")
            }

            4 -> {
                AboutLinks.rateApp(activity)
            }

            5 -> {
                AboutLinks.rateApp(activity)
            }

            6 -> {
                AboutLinks.shareApp(activity)
            }

            7 -> {
                AboutLinks.shareApp(activity)
            }

            8 -> {
                val pageOpener = ActivityContext(activity)
                pageOpener.setNightMode(StaticData.theme != 0)
                pageOpener.openUrl("file:///android_asset/open_source_licenses.html")
            }

            else -> {
                val pageOpener = ActivityContext(activity)
                pageOpener.setNightMode(StaticData.theme != 0)
                pageOpener.openUrl("file:///android_asset/open_source_licenses.html")
            }
        }
    }
}
