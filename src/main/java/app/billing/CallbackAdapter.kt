package app.billing

import android.app.Activity
import android.speech.RecognizerIntent
import android.text.Editable
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.files.FileImportPresenter
import app.files.SaveFileCoroutine
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.launch

/**
 * The app part of the merged callback class (the rest stays in unbuilt/): kind 4, the result of
 * the export's file picker; kinds from 6, the speech recognizer's result for the question screen.
 */
class CallbackAdapter(val target: Any?, val kind: Int) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(activityResult: ActivityResult) {
        when (kind) {
            4 -> {
                // region activityResultFileImport
                val result = activityResult as ActivityResult
                val presenter = target as FileImportPresenter

                // A cancelled or failed pick does nothing: no save starts and no error is shown.
                if (result.resultCode == Activity.RESULT_OK) {
                    presenter.beginSave()

                    // With no URI, after beginSave has already run, the error below is shown and
                    // no save job starts.
                    result.data?.data?.let { uriFile ->
                        presenter.saveJob?.cancel()
                        // The previous save is cancelled first, so only the latest chosen file is
                        // saved. Launching in lifecycleScope ties the job to the presenter's
                        // lifecycle.
                        presenter.saveJob =
                            presenter.lifecycleScope.launch(block = SaveFileCoroutine(presenter, uriFile))
                    } ?: kotlin.run {
                        val error = presenter.getString(R.string.file_not_selected_for_save)
                        presenter.showError(error)
                    }
                }
                // endregion
            }
            else -> {
                // region activityResultSpeech
                val result = activityResult as ActivityResult
                val presenter = target as QAFragmentAddQuestion

                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    // The alternatives come best first, so the first one is taken, for example
                    // ["hello", "hallo"] gives "hello". A missing extra gives "".
                    val text = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                        ?.filterNotNull()?.firstOrNull() ?: ""

                    // An empty result leaves whatever the user already typed.
                    if (text.isNotEmpty()) {
                        // This throws if the binding has been cleared.
                        presenter.binding!!.questionInput
                            .setText(
                                Editable.Factory.getInstance().newEditable(text)
                            )
                    }
                }
                // endregion
            }
        }
    }
}
