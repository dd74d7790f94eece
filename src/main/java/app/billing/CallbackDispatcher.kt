package app.billing

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.files.FileImportPresenter
import app.files.FileLoadTask
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The app part of the merged callback class (the rest stays in unbuilt/): kind 3, the result of
 * the import's file picker.
 */
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            3 -> {
                val presenter = target as FileImportPresenter
                // A cancelled or failed pick ends here with no message and no state change.
                if (Activity.RESULT_OK == result.resultCode) {
                    presenter.prepareLoad()
                    val uri = result.data?.data
                    if (uri != null) {
                        // At most one load started here is active.
                        presenter.loadJob?.cancel()
                        presenter.loadJob = presenter.lifecycleScope.launch(start = CoroutineStart.DEFAULT, block = FileLoadTask(presenter, uri, null))
                    } else {
                        presenter.showError(presenter.getString(R.string.file_not_selected_for_load))
                    }
                }
            }
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
