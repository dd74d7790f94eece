package app.qa

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.detail.DetailStateCombiner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import qa.citation.QAUseCase
import qa.citation.QAWithCitation

/** The question list's model: the saved questions as they change. */
class QAListViewModel(private val useCase: QAUseCase) : ViewModel() {
    val state = MutableStateFlow<UiState>(Loading)

    init {
        viewModelScope.launch {
            useCase.questions()
                .catch { DetailStateCombiner(this@QAListViewModel).reportError(this, it) }
                .collect { state.value = Success(it) }
        }
    }

    /** Deletes the question with its citations; the list follows. */
    suspend fun deleteQuestion(qa: QAWithCitation) = useCase.delete(qa)
}
