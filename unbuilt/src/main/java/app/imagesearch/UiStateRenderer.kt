/*
 * Applies each feedback QaResult to the like and dislike buttons: DisabledState turns both off,
 * while FeedbackErrorState, LoadingResult and null turn both on. Any other QaResult leaves the
 * buttons as they are. Every emission ends by clearing the view model's _feedbackState back to
 * null.
 */
package app.imagesearch

import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import com.appodeal.ads.utils.reflection.AppAccess
import kotlinx.coroutines.flow.FlowCollector
import qa.citation.DisabledState
import qa.citation.FeedbackErrorState
import qa.citation.LoadingResult
import qa.citation.QaResult
import logging.DebugLog

internal class UiStateRenderer(private val fragment: DetailFragment) : FlowCollector<QaResult?> {
    override suspend fun emit(uiState: QaResult?) {
        if (DebugLog.isLoggable(3)) {
            uiState.toString()
        }
        // Error and loading states re-enable both buttons and pass their message on to AppAccess.showToast.
        if (uiState is FeedbackErrorState) {
            fragment.binding.likeButton.isEnabled = true
            fragment.binding.dislikeButton.isEnabled = true
            AppAccess.showToast(MyApplication.appAccess, uiState.message)
        } else if (uiState == DisabledState) {
            fragment.binding.likeButton.isEnabled = false
            fragment.binding.dislikeButton.isEnabled = false
        } else if (uiState is LoadingResult) {
            fragment.binding.likeButton.isEnabled = true
            fragment.binding.dislikeButton.isEnabled = true
            AppAccess.showToast(MyApplication.appAccess, uiState.message)
        } else if (uiState == null) {
            fragment.binding.likeButton.isEnabled = true
            fragment.binding.dislikeButton.isEnabled = true
        }
        val _feedbackState = fragment.viewModel._feedbackState
        // Read-then-compareAndSet retries whenever another writer changes the value between the
        // two steps, so a concurrent update cannot make the null write be skipped.
        do {
            val value = _feedbackState.value
        } while (!_feedbackState.compareAndSet(value, null))
    }
}
