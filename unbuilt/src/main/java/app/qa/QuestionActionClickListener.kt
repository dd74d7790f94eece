/*
 * Routes a click on the add-question screen by action code. 0 shares the current answer, 1 sets
 * the save state and 2 shows a rewarded ad in the fragment's lifecycle scope. 3 starts a link flow
 * through the fragment's result launcher. 4 calls sendQuestion(true) and any other code calls
 * sendQuestion(false).
 */
package app.qa

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.links.LinkIntentFactory
import app.qa.model.DateFormatter
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.launch

class QuestionActionClickListener(
  private val fragment: QAFragmentAddQuestion,
  private val action: Int,
) : View.OnClickListener {

  override fun onClick(v: View?) {
    when (action) {
      0 -> {
        // With no current answer the share click does nothing.
        fragment.viewModel.currentAnswer?.let { answer ->
          val question = answer.question
          val shareTextTemplate =
            fragment.getString(
              R.string.question_answer_share_text,
              question.text,
              DateFormatter.formatDate(question.date),
              question.answer,
              "https://links.example/app",
            )
          // Strips the indentation shared by all lines of the formatted template.
          val shareText = shareTextTemplate.trimIndent()
          val shareIntent =
            Intent().apply {
              action = Intent.ACTION_SEND
              putExtra(Intent.EXTRA_TEXT, shareText)
              type = "text/plain"
            }
          // Show share sheet
          fragment.startActivity(Intent.createChooser(shareIntent, null))
        }
      } // Share
      1 -> fragment.viewModel.setState(SaveItemCoroutine)
      2 -> fragment.lifecycleScope.launch { showRewardedAdAction(fragment) }
      3 ->
        LinkIntentFactory.launch(
          fragment.requireActivity(),
          fragment.resultLauncher,
          LinkActionType
        )
      4 -> fragment.sendQuestion(true)
      else -> fragment.sendQuestion(false)
    }
  }
}
