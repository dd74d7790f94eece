/*
 * Handles taps on navigation drawer items by their identifier. The four list modes stay on this
 * screen: they store the mode, refresh the menu and drawer selection, and restart loader 0. Other
 * ids open a screen, share the app, send a support email or show a fragment. Ids not matched
 * earlier need the activity to be an ItemsListActivity. Screens chosen through the local intent
 * are started in one place at the end.
 */
package app.itemslist

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.ui.settingscreen.SettingsActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.soft24hours.dictionaries.dictionary6.R
import drawer.SelectableItem
import support.ClickUtils
import kotlinx.coroutines.launch
import utils.shareText
import utils.stackTraceText

class DrawerItemClickHandler(
    private val activity: MainActivity
) : Function3<View?, IDrawerItem<*>, Int, Boolean> {
    override fun invoke(
        view: View?,
        item: IDrawerItem<*>,
        position: Int
    ): Boolean {
        // Only the About and Settings branches set this. Branches that start an activity
        // themselves leave it null, so nothing is started twice.
        var intent: Intent? = null
        // Every drawer item is expected to be a SelectableItem, or this cast throws.
        val drawerItem = item as SelectableItem

        val identifier = drawerItem.identifier
        val isListMode = identifier == MainActivity.HOME_MODE || identifier == MainActivity.FAVORITES_MODE ||
            identifier == MainActivity.HISTORY_MODE || identifier == MainActivity.WATCH_LATER_MODE

        if (isListMode) {
            activity.selectedMode = identifier
            activity.invalidateOptionsMenu()

            // fireOnClick is false, so highlighting the item does not call this handler again.
            activity.drawer?.setSelection(drawerItem.identifier, false)

            // Passes null arguments, whereas the category path passes an empty Bundle.
            activity.supportLoaderManager.restartLoader(0,null, activity)
        } else if (identifier == 4L) {
            intent = Intent(activity, AboutActivity::class.java)
        } else if (identifier == 6L) {
            // The flag is cleared before Settings opens, so only a change made during this visit
            // can set it again.
            StaticData.isSettingsChangeNeedRestartApp = false
            intent = Intent(activity, SettingsActivity::class.java)
        } else if (identifier == 10L) {
            TrackerUtils.shareApp()
            shareText(
                activity,
                AppAccess.string(R.string.share_app_title)
            )
        } else if (identifier == 8L) {
            // No action for this item
        } else if (identifier == 9L) {
            // No action for this item
        } else if (identifier == 11L) {
            activity.openPremium()
        } else if (identifier == 14L) {

            val askQuestionIntent = Intent(activity.baseContext, QAActivity::class.java)
            askQuestionIntent.putExtra("extra_add_new_question", false)

            activity.startActivity(askQuestionIntent)
        } else if (identifier == 15L) {
            val dalriDexIntent = Intent(activity.baseContext, ImageRecognitionActivity::class.java)
            dalriDexIntent.putExtra("extra_add_new_photo", false)

            activity.startActivity(dalriDexIntent)
        } else if (identifier == 12L) {

            // Runs on the lifecycle scope because ShowFragmentCoroutine.run is suspending.
            activity.lifecycleScope.launch {
                val showFragmentCoroutine = ShowFragmentCoroutine(activity)
                showFragmentCoroutine.run()
            }
        } else if (identifier == 7L) {
            val emailSupport = activity.getString(R.string.emailSupport)
            val appName = activity.getString(R.string.app_name)
            val changeEmail = activity.getString(R.string.changeEmail)
            // Sends "menu" as the source label, together with the support address, app name and
            // changeEmail string.
            ClickUtils.sendSupportEmail(
                activity,
                emailSupport, appName, "menu", changeEmail
            )
        } else {
            // Precondition: the activity must be an ItemsListActivity, or this cast throws. After
            // the cast, only ids 1000 and 1002 do anything.
            val itemsListActivity = activity as ItemsListActivity

            if (identifier == 1000L) {
                PremiumBayActivity.start(R.string.BuyEventStartFromMenu, itemsListActivity)
            } else if (identifier == 1002L) {
                // Open the developer page in the Play Store app
                val uri = Uri.parse(
                    "https://play.google.com/store/apps/developer?id=" + itemsListActivity.getString(R.string.devPlay)
                )
                val storeIntent = Intent(Intent.ACTION_VIEW, uri)
                // The intent is limited to the Play Store package. If that app is absent,
                // startActivity throws and the catch shows the error as a toast.
                storeIntent.setPackage("com.android.vending")
                try {
                    itemsListActivity.startActivity(storeIntent)
                } catch (e: Exception) {
                    AppAccess.showToast(MyApplication.instance, stackTraceText(e))
                }
            }
        }

        intent?.let {
            activity.startActivity(it)
        }

        // Returning false marks the click as not consumed, so the drawer library goes on with its
        // default handling, such as closing the drawer.
        return false
    }
}
