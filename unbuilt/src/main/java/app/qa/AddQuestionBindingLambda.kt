/*
 * A no-argument callback whose kind selects the behaviour: 0 returns the fragment, and any other
 * value re-enables the send button and question input, then returns Unit.
 */
package app.qa

import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion

class AddQuestionBindingLambda(
    private val fragment: QAFragmentAddQuestion,
    private val kind: Int
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> fragment
        else -> {
            // binding is force-unwrapped, so this throws if the fragment's binding is null when
            // the callback runs.
            fragment.binding!!.sendButton.isEnabled = true
            fragment.binding!!.questionInput.isEnabled = true
            Unit
        }
    }
}
