/*
 * Polls the service for a task's outcome until its state leaves PENDING, then returns the result
 * string. A successful reply is checked for a missing body, FAILURE or completion. A 401 refreshes
 * the token, and any other code throws ResultTaskException. Every pass, including a token refresh,
 * counts toward the attempt limit in the service parameters.
 */
package qa.citation

import android.util.Log
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.ui.features.common.ResultTaskException
import com.sylerel.medical.app.ui.features.qa_service.network.TaskResultResponse
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.delay
import logging.DebugLog

class PollTaskResult(
    private val initialToken: String,
    private val useCase: QAUseCase,
    private val taskId: String
) {
    suspend fun run(): String? {
        var token = initialToken
        var attempts = 0

        var response = useCase.apiService.getResult(token, taskId)

        while (true) {
            if (DebugLog.isLoggable(Log.DEBUG)) {
                response.toString()
            }

            when {
                response.isSuccessful -> {
                    val taskResult: TaskResultResponse? = response.body()

                    if (taskResult == null) {
                        val errorMessage = "${AppAccess.string(R.string.question_answer_error_task_id_failed)} r1: $taskId"
                        throw ResultTaskException(errorMessage)
                    }
                    // A FAILURE state throws with the server's info text when present, or else
                    // with a localized message tagged r2.
                    if (taskResult.state == "FAILURE") {
                        val message = taskResult.info
                            ?: "${AppAccess.string(R.string.question_answer_error_task_id_failed)} r2: $taskId"
                        throw ResultTaskException(message)
                    }
                    if (taskResult.state != "PENDING") {
                        return taskResult.result // Return the result if the state is no longer pending
                    }
                    delay(useCase.pollDelay) // Wait before polling again
                }
                // There is no delay here. The next request goes out at once with a force-refreshed
                // token, but it still uses up one attempt.
                response.code() == 401 -> {
                    token = useCase.tokenManager.getAuthorization(true) // Refresh the token on unauthorized error
                }
                else -> {
                    val errorMessage = "${AppAccess.string(R.string.question_answer_error_task_id_failed)} r3: $taskId - ${response.code()}"
                    throw ResultTaskException(errorMessage)
                }
            }

            // Example: with maxPollAttempts at 3, three requests are sent in all. After the third
            // pending reply the counter reaches 3 and the loop throws instead of polling again.
            attempts++
            if (attempts >= AppAccess.app().manager.qaWithCitationsServiceParams.maxPollAttempts()) {
                val errorMessage = AppAccess.string(R.string.question_answer_while_searching)
                throw ResultTaskException(errorMessage)
            }

            response = useCase.apiService.getResult(token, taskId) // Poll again
        }
    }
}
