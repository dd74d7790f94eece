/*
 * One FlowCollector class serves three different flows, chosen by mode. target and subject are
 * cast to the types each mode expects, and a mismatch throws ClassCastException. Mode 0 maps each
 * SearchResponse against the SearchState captured at construction, as ImageSearchViewModel.results
 * does inside transformLatest, and forwards the SearchUiState to the target collector. Mode 1
 * writes recognition results into a RecognitionStateHolder for a fixed photo Uri. The remaining
 * mode turns split install updates for MainScreenViewModel's current session into values for the
 * target collector, or Unit when nothing applies.
 */
package app.imagesearch

import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.itemslist.DownloadFeatureError
import app.itemslist.DownloadProgressState
import app.itemslist.MainScreenViewModel
import app.itemslist.RequiredInformation
import app.logging.AppLogger
import app.dalridex.CompletedStatus
import app.dalridex.FailedStatus
import app.dalridex.PendingStatus
import app.dalridex.SearchResponse
import app.recognition.RecognitionFailure
import app.recognition.RecognitionInProgress
import app.dalridex.RecognitionResult
import app.recognition.RecognitionStarted
import app.recognition.RecognitionSuccess
import app.recognitionui.RecognitionError
import app.recognitionui.RecognitionLoading
import app.recognitionui.RecognitionResults
import app.recognitionui.RecognitionStateHolder
import com.appodeal.ads.utils.reflection.AppAccess
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.soft24hours.dictionaries.dictionary6.R
import java.util.Objects
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Mode 0 maps search responses to UI states, mode 1 updates a recognition state holder,
// any other mode maps split install session updates.
class SearchFlowCollector(
    val target: Any?,
    val subject: Any?,
    val mode: Int
) : FlowCollector<Any?> {

    /**
     * This is the constructor used by results. The Long argument is ignored and the mode is always
     * 0.
     */
    constructor(collector: FlowCollector<SearchUiState>, state: SearchState, unused: Long) :
        this(target = collector, subject = state, mode = 0)

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val response = value as SearchResponse
                val state = subject as SearchState
                // Evaluated only when debug logging is enabled
                if (AppLogger.isLoggable(3)) {
                    Objects.toString(state)
                    Objects.toString(response)
                }
                // An ErrorState takes priority over any response. The UI shows the state's text
                // with the response's retryable flag.
                val uiState: SearchUiState = if (state is ErrorState) {
                    ErrorUiState(state.error, response.retryable)
                } else {
                    when (response.status) {
                        // With no status, the outcome depends on the text. A missing text gives
                        // EmptyUiState. A text during AnalyzingState or DisabledState counts as a
                        // result. In any other state, the text is shown plainly.
                        null -> {
                            val text = response.text
                            if (text == null) {
                                EmptyUiState
                            } else if (state !is DisabledState && state !is AnalyzingState) {
                                TextUiState(text)
                            } else {
                                ResultUiState(response)
                            }
                        }
                        CompletedStatus -> ResultUiState(response)
                        // A failed status uses the server's message, or the unknown-error text
                        // when it has none.
                        FailedStatus -> ErrorUiState(
                            response.errorMessage ?: AppAccess.string(R.string.search_by_image_v2_unknown_error),
                            response.retryable
                        )
                        PendingStatus -> PendingUiState(response)
                    }
                }
                // Each response produces exactly one UI state.
                @Suppress("UNCHECKED_CAST")
                (target as FlowCollector<SearchUiState>).emit(uiState)
            }

            1 -> {
                val result = value as RecognitionResult
                val uri = subject as Uri
                val holder = target as RecognitionStateHolder
                when (result) {
                    is RecognitionStarted -> holder.state.update { RecognitionLoading(uri) }
                    is RecognitionInProgress -> holder.state.update { RecognitionLoading(uri) }
                    is RecognitionSuccess -> holder.state.update {
                        // A success with no items is shown as an error with the nothing-found
                        // text, not as an empty result list.
                        if (result.items.isNotEmpty()) {
                            RecognitionResults(uri, result.items)
                        } else {
                            val message = AppAccess.app()
                                .getString(R.string.search_by_image_error_dialog_nothing_was_found)
                            RecognitionError(uri, message)
                        }
                    }
                    is RecognitionFailure -> holder.state.update { RecognitionError(uri, result.message) }
                }
            }

            else -> {
                val state = value as SplitInstallSessionState
                // These casts only hold when the collector is built for install updates.
                val viewModel = subject as MainScreenViewModel
                // Evaluated only when debug logging is enabled
                if (AppLogger.isLoggable(3)) {
                    state.status()
                    state.sessionId()
                }
                val sessionId = state.sessionId()
                val expectedSessionId = viewModel.installSessionId
                // Updates from another session, or any update while no session is expected,
                // produce Unit.
                val installUpdate: Any = if (expectedSessionId == null || sessionId != expectedSessionId) {
                    Unit
                } else {
                    when (state.status()) {
                        SplitInstallSessionStatus.DOWNLOADING -> {
                            // Byte counts pass through Double, and roundToInt clamps values above
                            // Int.MAX_VALUE.
                            val total = state.totalBytesToDownload().toDouble().roundToInt()
                            val downloaded = state.bytesDownloaded().toDouble().roundToInt()
                            // The download counts for half of the progress, so 30 of 60 bytes
                            // gives 0.25 and a finished download reaches 0.5. A total of 0 gives
                            // 0.
                            val progress = if (total > 0) downloaded.toFloat() / total * 0.5f else 0.0f
                            AppLogger.isLoggable(3)
                            DownloadProgressState(progress)
                        }
                        SplitInstallSessionStatus.INSTALLED -> {
                            AppLogger.isLoggable(3)
                            // Installation finishing triggers onModuleInstalled in the view
                            // model's own scope and emits Unit.
                            viewModel.viewModelScope.launch { viewModel.onModuleInstalled() }
                            Unit
                        }
                        SplitInstallSessionStatus.FAILED -> {
                            if (AppLogger.isLoggable(3)) {
                                state.errorCode()
                            }
                            // The failure text comes from MainScreenViewModel.installErrorMessage
                            // for the session's error code.
                            DownloadFeatureError(MainScreenViewModel.installErrorMessage(viewModel, state.errorCode()))
                        }
                        SplitInstallSessionStatus.CANCELED -> {
                            AppLogger.isLoggable(3)
                            // Cancellation always produces the same fixed text.
                            DownloadFeatureError("Отменено пользователем")
                        }
                        // The whole session state is passed on as RequiredInformation.
                        SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> RequiredInformation(state)
                        else -> Unit
                    }
                }
                // Every update is emitted, Unit included.
                @Suppress("UNCHECKED_CAST")
                (target as FlowCollector<Any>).emit(installUpdate)
            }
        }
    }
}
