package com.sylerel.medical.app.ui.features.qa_service.network

import com.google.gson.annotations.SerializedName
import qa.citation.Citation
import qa.citation.Feedback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The Q&A service: a question is submitted as a task, whose answer is polled until it is done.
 * Every call carries the sign-in's "Bearer <token>".
 */
interface ApiQAService {
    /** [rewarded]: the user watched a rewarded ad for this question. */
    @POST("qa/questions")
    suspend fun submitQuestion(
        @Header("Authorization") token: String,
        @Body request: QARequest,
        @Query("rewarded") rewarded: Boolean,
    ): Response<SubmitResponse>

    @GET("qa/questions/{task_id}")
    suspend fun getResult(
        @Header("Authorization") token: String,
        @Path("task_id") taskId: String,
    ): Response<TaskResultResponse>

    @POST("qa/feedback")
    suspend fun sendFeedback(
        @Header("Authorization") token: String,
        @Body request: FeedbackRequest,
    ): Response<Feedback>
}

data class SubmitResponse(@SerializedName("task_id") val taskId: String?)

/** state: PENDING, FAILURE (info says why) or done, when result holds the AnswerPayload's JSON. */
data class TaskResultResponse(val state: String, val info: String?, val result: String?)

/** A done task's result: the answer and the dictionary entries it cites. */
data class AnswerPayload(val answer: String, val citations: List<Citation>)
