/*
 * Routes flow values into AddQuestionViewModel state, with kind choosing how each value is read.
 * Kind 0 stores a FeedbackState directly. Kind 1 acts only on a FailedResult, turning its message
 * into an ErrorResult feedback. Any other kind treats values as QaEvent and updates uiState. Each
 * value is cast without a check, so a value of the wrong type for the kind throws
 * ClassCastException.
 */
package app.qa

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import qa.citation.BackEvent
import qa.citation.DisabledState
import qa.citation.ErrorEvent
import qa.citation.ErrorResult
import qa.citation.FailedResult
import qa.citation.FeedbackState
import qa.citation.LoadingResult
import qa.citation.OpenQuestionEvent
import qa.citation.QaEvent
import qa.citation.QaResult
import qa.citation.SubmitQuestionEvent

class QaStateCollector(
    private val viewModel: AddQuestionViewModel,
    private val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> viewModel.feedbackState.value = value as FeedbackState
            1 -> when (val result = value as QaResult) {
                is FailedResult -> viewModel.feedbackState.value = ErrorResult(result.message)
                is DisabledState -> Unit
                is LoadingResult -> Unit
                else -> Unit
            }
            else -> handleEvent(value as QaEvent)
        }
    }

    private suspend fun handleEvent(event: QaEvent) {
        when (event) {
            is BackEvent -> {
                viewModel.uiState.value = IdleState
            }

            is OpenQuestionEvent -> {
                // The question load is started before uiState returns to IdleState.
                viewModel.loadQuestion(event.qaId)
                viewModel.uiState.value = IdleState
            }

            is SubmitQuestionEvent -> {
                viewModel.submitQuestion(event.text, event.email)
                // SuccessState echoes the same text and email that were just passed to
                // submitQuestion.
                viewModel.uiState.value = SuccessState(event.text, event.email)
                // Marking as read is launched as a separate coroutine on viewModelScope, so emit
                // does not wait for the debounce. Nothing is marked when qaData is null.
                viewModel.qaData?.let { data ->
                    val id = data.question.id
                    viewModel.viewModelScope.launch { viewModel.markReadDebounced(id) }
                }
            }

            is ErrorEvent -> {
                viewModel.uiState.value = ErrorState(event.message, retryable = false)
            }
        }
    }
}
