package app.qa

import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.databinding.FragmentAddQuestionBinding
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion

/**
 * Click listener for the suggestion item at the given index.
 *
 * On click it puts the suggestion into the question field and submits it.
 */
class SuggestionClickListener(
  private val binding: FragmentAddQuestionBinding,
  private val index: Int,
  private val fragment: QAFragmentAddQuestion,
) : View.OnClickListener {

  override fun onClick(v: View?) {
    // index must name a TextView child of suggestionsLayout, or the cast fails.
    val suggestionView = binding.suggestionsLayout.getChildAt(index) as TextView
    val suggestion = suggestionView.text.toString()
    binding.questionEditText.text = Editable.Factory.getInstance().newEditable(suggestion)
    // Submission waits until the fragment is at least started. It uses the rewarded path, which
    // skips validation.
    fragment.lifecycleScope.launchWhenStarted { submitQuestionRewarded(binding, fragment) }
  }
}
