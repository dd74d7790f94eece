/*
 * Sends the question like submitQuestionAction, but skips validation.
 */
package app.qa

import app.databinding.FragmentAddQuestionBinding
import app.utils.LanguageUtils
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion

/**
 * Submits the question from the input field without validating it.
 */
suspend fun submitQuestionRewarded(
  binding: FragmentAddQuestionBinding,
  fragment: QAFragmentAddQuestion,
) {
  val request =
    QARequest(
      binding.questionEditText.text.toString(),
      LanguageUtils.getLanguageCode(StaticData.lang),
    )
  // The flag is true here, where the validated path passes false.
  fragment.viewModel.submit(request, true)
  // Moves straight to the done state instead of the loading state.
  fragment.viewModel.setState(SubmitDoneState)
}
