/*
 * Builds a request from the view model's question text and language, sends it together with the
 * question's stored answer, and streams the results into a QaStateCollector. A missing request or
 * any thrown exception is reported to the view model as an error ServerResponse.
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

class QARequestSubmitter(private val viewModel: AddQuestionViewModel) {
    suspend fun submit() {
        try {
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

            // The answer may be null and is passed to sendRequest as it is, while the request is
            // already non-null at this point.
            val answer = viewModel.data?.question?.answer

            // stateIn starts with BackEvent and keeps the I/O-dispatched upstream alive for 5
            // seconds after the last subscriber; the StateFlow never completes, so submit suspends
            // until it is cancelled.
            viewModel.repository.sendRequest(answer, request)
                .flowOn(viewModel.repository.ioDispatcher)
                .stateIn(
                    viewModel.viewModelScope,
                    SharingStarted.WhileSubscribed(5000),
                    BackEvent
                )
                .collect(QaStateCollector(viewModel, 2))
        } catch (e: Exception) {
            // An exception without a message falls back to the localized unknown-error string.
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
