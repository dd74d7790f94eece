package app.qa

import android.text.Editable
import android.view.View
import android.widget.TextView
import databinding.FragmentAddQuestionBinding
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion

/**
 * Click listener for the suggestion item at the given index.
 *
 * On click it puts the suggestion into the question field and sends it as the Send button does.
 */
class SuggestionClickListener(
  private val binding: FragmentAddQuestionBinding,
  private val index: Int,
  private val fragment: QAFragmentAddQuestion,
) : View.OnClickListener {

  override fun onClick(v: View?) {
    // index must name a TextView child of examplesQuestionList, or the cast fails.
    val suggestionView = binding.examplesQuestionList.getChildAt(index) as TextView
    val suggestion = suggestionView.text.toString()
    binding.questionInput.text = Editable.Factory.getInstance().newEditable(suggestion)
    // The Send path checks the question and asks for the rewarded ad like a typed question.
    binding.sendButton.performClick()
  }
}
