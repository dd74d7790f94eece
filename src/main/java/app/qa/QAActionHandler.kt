/*
 * Handles an action on a question item according to kind: kind 0 navigates to the question's
 * detail screen, and any other value shows a suspending delete-confirmation dialog. Each instance
 * acts as a plain function of QAWithCitation, so a handler can be passed wherever such a callback
 * is expected.
 */
package app.qa

import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import qa.citation.QAWithCitation
import app.dialog.ConfirmDialogCoroutine

class QAActionHandler(private val fragment: QAListFragment, private val kind: Int) :
    (QAWithCitation) -> Unit {
    override fun invoke(qa: QAWithCitation) {
        // Only 0 is matched explicitly, so every other kind, such as 1 or -1, falls through to the
        // delete branch.
        when (kind) {
            // Open the question details
            0 -> {
                val action = QaDetailAction(qa.question.id)
                NavHostFragment.findNavController(fragment).navigate(action)
            }

            // Ask for confirmation before deleting the question
            else -> {
                val context = fragment.requireContext()
                val childFragmentManager = fragment.childFragmentManager
                val lifecycleScope = fragment.viewLifecycleOwner.lifecycleScope

                val confirmTitle = fragment.getString(R.string.question_answer_delete_question)
                val confirmMessage = fragment.getString(R.string.question_answer_ask_delete_question)
                val doNotAskAgainText =
                    fragment.getString(R.string.question_answer_do_not_ask_again_delete_question)

                // This is built now but invoked only from onConfirmed, so nothing is dispatched if
                // the user does not confirm.
                val positiveCallback = DispatchLambda(fragment, qa, 0)

                val prefs = context.getSharedPreferences("dialog_prefs", Context.MODE_PRIVATE)

                val confirmDialogCoroutine = ConfirmDialogCoroutine(
                    onConfirmed = { positiveCallback() },
                    title = confirmTitle,
                    message = confirmMessage,
                    checkboxText = doNotAskAgainText,
                    checkboxKey = "delete_qa_confirmation_key",
                    fragmentManager = childFragmentManager,
                    preferences = prefs
                )

                // The dialog runs in the view lifecycle scope on the main thread, so its coroutine
                // is cancelled when the view is destroyed.
                lifecycleScope.launch(Dispatchers.Main) { confirmDialogCoroutine.run() }
            }
        }
    }
}
