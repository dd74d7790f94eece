package qa

import androidx.lifecycle.ViewModel
import com.appodeal.ads.utils.reflection.AppAccess
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import qa.citation.FeedbackState
import qa.citation.QAAnswer
import qa.citation.QAUseCase
import qa.citation.QAWithCitation

/**
 * The add-question screen's model: the question being asked ([data]) and where asking it stands
 * ([stateFlow]: the state with the answer or the error text).
 */
class AddQuestionViewModel(private val useCase: QAUseCase) : ViewModel() {
    enum class QAState { IDLE, PROGRESS, SUCCESS, END_USER_FREE, ERROR }

    private val state = MutableStateFlow<Pair<QAState, String?>>(QAState.IDLE to null)
    val stateFlow: Flow<Pair<QAState, String?>> = state

    /** The question being asked, and once answered, the saved question with its citations. */
    var data: QAWithCitation? = null
    private var request: QARequest? = null
    private var citations: ArrayList<Title>? = null
    private var errors: List<String>? = null

    /** The answer's citations as dictionary entries. */
    fun getCitationsResultsList(): ArrayList<Title>? = citations

    /** The server's errors of the last try; empty when the rewarded ad, not the server, failed. */
    fun getErrorsResultsList(): List<String>? = errors

    /** Takes the question that the next submit sends. */
    fun build(request: QARequest) {
        this.request = request
        data = QAWithCitation(QAAnswer(0, request.info, "", Date(), request.lang, ""), emptyList())
    }

    /** The rewarded ad before the question did not end in a reward: nothing was sent. */
    fun rewardedAdFailed(message: String) {
        errors = emptyList()
        state.value = QAState.ERROR to message
    }

    suspend fun submitQuestion(isRewarded: Boolean) {
        val request = request ?: return
        state.value = QAState.PROGRESS to null
        try {
            val saved = useCase.ask(request, isRewarded)
            citations = ArrayList(saved.citations.map { RepoItems.getTitleByEntityId(it.entityId) })
            data = saved
            state.value = QAState.SUCCESS to saved.question.answer
        } catch (e: AuthenticationException) {
            if (e.code == 402) {
                state.value = QAState.END_USER_FREE to e.message
            } else {
                failed(e)
            }
        } catch (e: Exception) {
            failed(e)
        }
    }

    private fun failed(e: Exception) {
        val message = e.message ?: AppAccess.string(R.string.question_answer_unknown_error)
        errors = listOf(message)
        state.value = QAState.ERROR to message
    }

    suspend fun sendFeedback(request: FeedbackRequest): FeedbackState = useCase.sendFeedback(request)
}
