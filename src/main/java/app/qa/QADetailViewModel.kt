package app.qa

import androidx.lifecycle.ViewModel
import app.qa.model.QAData
import com.appodeal.ads.utils.reflection.AppAccess
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.Title
import kotlinx.coroutines.flow.MutableStateFlow
import qa.citation.QAUseCase

/** One saved question's screen: loading, a message, or the question to show and share. */
sealed class QADetailState

object LoadingState : QADetailState()

data class MessageState(val message: String) : QADetailState()

/** The question with its answer; [titles] are its citations as dictionary entries. */
data class QaShareState(val data: QAData, val titles: List<Title>) : QADetailState()

class QADetailViewModel(private val useCase: QAUseCase) : ViewModel() {
    val state = MutableStateFlow<QADetailState>(LoadingState)

    suspend fun loadQA(id: Int) {
        val qa = useCase.question(id)
        state.value = if (qa == null) {
            MessageState(AppAccess.string(R.string.question_answer_not_found))
        } else {
            QaShareState(QAData(qa.question, qa.citations, false), qa.citations.map { RepoItems.getTitleByEntityId(it.entityId) })
        }
    }
}
