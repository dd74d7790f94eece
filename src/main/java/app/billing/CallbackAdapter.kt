package app.billing

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.files.FileImportPresenter
import app.files.SaveFileCoroutine
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.launch

/**
 * The app part of the merged callback class (the rest stays in unbuilt/): kind 4, the result of
 * the export's file picker.
 */
class CallbackAdapter(val target: Any?, val kind: Int) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(activityResult: ActivityResult) {
        when (kind) {
            4 -> {
                val result = activityResult
                val presenter = target as FileImportPresenter
                // A cancelled or failed pick does nothing: no save starts and no error is shown.
                if (result.resultCode == Activity.RESULT_OK) {
                    presenter.beginSave()
                    result.data?.data?.let { uriFile ->
                        // The previous save is cancelled first, so only the latest chosen file is saved.
                        presenter.saveJob?.cancel()
                        presenter.saveJob = presenter.lifecycleScope.launch(block = SaveFileCoroutine(presenter, uriFile))
                    } ?: run {
                        presenter.showError(presenter.getString(R.string.file_not_selected_for_save))
                    }
                }
            }
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
