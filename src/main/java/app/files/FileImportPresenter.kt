package app.files

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import app.billing.CallbackAdapter
import app.billing.CallbackDispatcher
import app.dialog.RewardDialogHelper
import app.itemslist.MainActivity
import app.itemslist.MainLambda
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import kotlinx.coroutines.Job

/**
 * The main screen's export/import of the user's data (favorites, history, watch later) as a zip
 * file the user picks. Export and import are open to premium users, with the award's feature 2,
 * or for a rewarded ad (then for the session). Made while the activity is created, as its
 * document pickers must be registered then.
 */
class FileImportPresenter(val activity: MainActivity) : LifecycleOwner by activity {

    /** The running save (CallbackAdapter kind 4) and load (CallbackDispatcher kind 3). */
    var saveJob: Job? = null
    var loadJob: Job? = null

    private val saveLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackAdapter(this, 4))
    private val loadLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 3))

    fun getString(resId: Int): String = activity.getString(resId)

    /** The dialog EventDialogExportImport asks for. */
    fun showDialog() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.export_import_title)
            .setMessage(R.string.export_import_msg)
            .setPositiveButton(R.string.export_import_export) { _, _ -> unlocked { pickSaveFile() } }
            .setNeutralButton(R.string.export_import_import) { _, _ -> unlocked { pickLoadFile() } }
            .setNegativeButton(R.string.privacy_policy_dialog_cancel, null)
            .show()
    }

    /** Runs [action] once the feature is open; showRewardedDialog runs it at once for premium. */
    private fun unlocked(action: () -> Unit) {
        if (PreferencesHelper.isExportImportActive) {
            action()
            return
        }
        RewardDialogHelper.showRewardedDialog(
            activity = activity,
            rewardedPlace = AdsManager.Companion.Place.ExportImport,
            messageResId = R.string.export_import_rewarded_msg,
            titleResId = R.string.alert_start_rewarded_for_export_import_title,
            onClose = {},
            onRewardWatched = {
                MainLambda.EXPORT_IMPORT_FLAG()
                action()
            },
            preferenceTag = REWARDED_TAG,
            preferenceDeniedTag = REWARDED_DENIED_TAG,
            onRewardBuyClicked = { activity.openPremium() },
        )
    }

    private fun pickSaveFile() {
        saveLauncher.launch(
            Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(MIME_ZIP)
                .putExtra(Intent.EXTRA_TITLE, FILE_NAME)
        )
    }

    private fun pickLoadFile() {
        loadLauncher.launch(
            Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(MIME_ZIP)
        )
    }

    /** A file to save to was picked (the save starts next). */
    fun beginSave() {
        Log.d(TAG, "save: file picked")
    }

    /** A file to load was picked (the load starts next). */
    fun prepareLoad() {
        Log.d(TAG, "load: file picked")
    }

    fun showMessage(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    fun showError(message: String) {
        Log.w(TAG, message)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /** After an import: the list shows the new rows. */
    fun dataLoaded() {
        activity.dataChangeNotifier?.send(app.fulltext.FulltextUpdate(null, null))
    }

    companion object {
        private const val TAG = "FileImportPresenter"
        const val MIME_ZIP = "application/zip"
        const val FILE_NAME = "dictionary_user_data.zip"
        const val REWARDED_TAG = "rewarded_export_import"
        const val REWARDED_DENIED_TAG = "rewarded_export_import_denied"
    }
}
