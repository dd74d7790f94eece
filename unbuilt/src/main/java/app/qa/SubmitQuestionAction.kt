/*
 * Builds a request from the question text and the current language code and validates it. On
 * success it submits with the flag false and switches the screen to the loading state.
 */
package app.qa

import app.databinding.FragmentAddQuestionBinding
import app.utils.LanguageUtils
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion

/**
 * Validates the question from the input field and submits it; shows the validation message
 * otherwise.
 */
suspend fun submitQuestionAction(
  binding: FragmentAddQuestionBinding,
  fragment: QAFragmentAddQuestion,
) {
  val qaRequest =
    QARequest(
      binding.questionEditText.text.toString(),
      LanguageUtils.getLanguageCode(StaticData.lang),
    )
  // A null result means the request passed validation.
  val validationErrorMessage = qaRequest.validateInfo()
  if (validationErrorMessage != null) {
    com.appodeal.ads.utils.reflection.AppAccess.showToast(MyApplication.appContext, validationErrorMessage)
  } else {
    // The state is set only after submit is called.
    fragment.viewModel.submit(qaRequest, false)
    fragment.viewModel.setState(LoadingState)
  }
}
