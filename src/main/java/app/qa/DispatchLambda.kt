package app.qa

import androidx.lifecycle.viewModelScope
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import kotlinx.coroutines.launch
import qa.citation.QAWithCitation

/**
 * The app part of the merged no-argument lambda class (the rest stays in unbuilt/); kind 0 deletes
 * a question of the list once the user confirmed.
 */
class DispatchLambda(
    private val target: Any?,
    private val param: Any?,
    private val kind: Int
) : Function0<Any> {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val viewModel = (target as QAListFragment).viewModel.value
                val qaWithCitation = param as QAWithCitation
                // Runs in the view model's scope, so the work continues after this callback
                // returns.
                viewModel.viewModelScope.launch { viewModel.deleteQuestion(qaWithCitation) }
                return Unit
            }
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
