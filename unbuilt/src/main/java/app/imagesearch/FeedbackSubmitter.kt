/*
 * FeedbackSubmitter sends one feedback request for the view model's current searchId and feeds the
 * replies back to the view model. It first sets the feedback state to QaLoading. It then turns the
 * repository's reply flow into a StateFlow in the view model's scope, with errors mapped to
 * FeedbackErrorState, and hands each value to a ViewModelFlowCollector with mode 1.
 */
package app.imagesearch

import androidx.lifecycle.viewModelScope
import app.feedback.FeedbackCategory
import app.logging.AppLogger
import app.qaservice.QaLoading
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import qa.citation.FeedbackErrorState

class FeedbackSubmitter(
    private val viewModel: ImageSearchViewModel,
    private val attachLogs: Boolean,
    private val category: FeedbackCategory,
    private val message: String
) {
    suspend fun submit(): Nothing {
        AppLogger.isLoggable(3)
        viewModel.mutableFeedbackState.update { QaLoading }
        val searchId = viewModel.searchId.value
        val request = FeedbackRequest("", attachLogs, category, message)
        // A request error becomes the error state with its message; sharing stops 5 s after the
        // last subscriber leaves.
        val flow = viewModel.repository.sendFeedback(searchId, request)
            .catch { emit(FeedbackErrorState(it.message ?: "")) }
            .stateIn(viewModel.viewModelScope, SharingStarted.WhileSubscribed(5000L), QaLoading)
        // Collecting a StateFlow never completes normally, which is why submit returns Nothing.
        flow.collect(ViewModelFlowCollector(viewModel, 1))
    }
}
