package qa.citation

import auth.TokenManager
import com.appodeal.ads.utils.reflection.AppAccess
import com.google.gson.Gson
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.common.PaidRateLimiterException
import com.sylerel.medical.app.ui.features.common.ResultTaskException
import com.sylerel.medical.app.ui.features.qa_service.data.QAWithCitationDao
import com.sylerel.medical.app.ui.features.qa_service.network.AnswerPayload
import com.sylerel.medical.app.ui.features.qa_service.network.ApiQAService
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * The Q&A service's work: asking the server (sign-in by [tokenManager]) and keeping the answers
 * in [dao]. The bodies of its steps are the classes beside it.
 */
class QAUseCase(
    val tokenManager: TokenManager,
    val dao: QAWithCitationDao,
    val ioDispatcher: CoroutineDispatcher,
) {
    val apiService: ApiQAService by lazy(ApiServiceFactory(this))

    /** Between two polls of a pending answer. */
    val pollDelay = 1000L

    fun questions() = QuestionsFlowQuery(this).run()

    suspend fun question(id: Int) = withContext(ioDispatcher) { LoadQuestionById(this@QAUseCase, id).run() }

    suspend fun delete(qa: QAWithCitation) = withContext(ioDispatcher) { dao.deleteQuestionWithCitations(qa) }

    /**
     * Submits the question, waits for its answer and saves both with the citations. 402 throws
     * AuthenticationException with that code (the free questions are used up), 429
     * PaidRateLimiterException, any other refusal ResultTaskException.
     */
    suspend fun ask(request: QARequest, rewarded: Boolean): QAWithCitation = withContext(ioDispatcher) {
        var token = tokenManager.getAuthorization(false)
        val taskId = call({ token = it }, token) { apiService.submitQuestion(it, request, rewarded) }.body()?.taskId
        if (taskId.isNullOrEmpty()) {
            throw ResultTaskException("${AppAccess.string(R.string.question_answer_error_task_id_failed)} s1")
        }
        val result = PollTaskResult(token, this@QAUseCase, taskId).run()
            ?: throw ResultTaskException("${AppAccess.string(R.string.question_answer_error_task_id_failed)} r4: $taskId")
        val payload = Gson().fromJson(result, AnswerPayload::class.java)
        val answer = QAAnswer(0, request.info, payload.answer, Date(), request.lang, taskId)
        val saved = AttachQuestionId(this@QAUseCase, QAWithCitation(answer, payload.citations)).run()
        SaveQuestionWithCitations(this@QAUseCase, saved).run()
        saved
    }

    /** Sends feedback on an answer; a refusal or a failed call gives ErrorResult. */
    suspend fun sendFeedback(request: FeedbackRequest): FeedbackState = withContext(ioDispatcher) {
        try {
            val token = tokenManager.getAuthorization(false)
            FeedbackResult(call({}, token) { apiService.sendFeedback(it, request) }.body())
        } catch (e: Exception) {
            ErrorResult(e.message ?: AppAccess.string(R.string.question_answer_unknown_error))
        }
    }

    /**
     * One service call with the sign-in's contract: 401 or 403 gets a new token ([onToken]) and
     * the call once more; 402, 429 and other refusals throw.
     */
    private suspend fun <T> call(onToken: (String) -> Unit, token: String, request: suspend (String) -> Response<T>): Response<T> {
        var response = request(token)
        if (response.code() == 401 || response.code() == 403) {
            val fresh = tokenManager.getAuthorization(true)
            onToken(fresh)
            response = request(fresh)
        }
        return when {
            response.isSuccessful -> response
            response.code() == 429 -> throw PaidRateLimiterException(AppAccess.string(R.string.question_answer_error_rate_limiter))
            response.code() == 402 -> throw AuthenticationException(AppAccess.string(R.string.question_answer_end_user_free), 402)
            else -> throw ResultTaskException("${AppAccess.string(R.string.question_answer_error_task_id_failed)} s2: ${response.code()}")
        }
    }
}
