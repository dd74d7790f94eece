/*
 * Builds a list request from the view model's current question text and language, then streams the
 * repository's list results into a QaStateCollector. A missing request, or any exception along the
 * way, is reported to the view model as a ServerResponse that carries an ErrorResponse.
 */
package app.qa

import androidx.lifecycle.viewModelScope
import app.utils.LanguageUtils
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import qa.citation.BackEvent

class QAListRequester(private val viewModel: AddQuestionViewModel) {
    suspend fun request() {
        try {
            // The elvis branch runs when data is null or when validateAndTruncateInfo returns
            // null.
            val request = viewModel.data?.let {
                QARequest(
                    info = it.question.text,
                    lang = LanguageUtils.getLangId(StaticData.lang)
                )
            }?.validateAndTruncateInfo() ?: run {
                viewModel.emit(
                    ServerResponse(
                        ErrorResponse(
                            MyApplication.appAccess.current().getString(
                                R.string.question_answer_internal_error_request_is_empty
                            )
                        )
                    )
                )
                return
            }

            // The upstream runs on the repository's I/O dispatcher and is shared in
            // viewModelScope, staying active for 5 seconds after the last collector leaves. The
            // collector first receives BackEvent, and because a StateFlow never completes, request
            // suspends until it is cancelled.
            viewModel.repository.sendListRequest(request)
                .flowOn(viewModel.repository.ioDispatcher)
                .stateIn(
                    viewModel.viewModelScope,
                    SharingStarted.WhileSubscribed(5000),
                    BackEvent
                )
                .collect(QaStateCollector(viewModel, 3))
        } catch (e: Exception) {
            viewModel.emit(
                ServerResponse(
                    ErrorResponse(
                        e.message ?: MyApplication.appAccess.current().getString(
                            R.string.question_answer_unknown_error
                        )
                    )
                )
            )
        }
    }
}
