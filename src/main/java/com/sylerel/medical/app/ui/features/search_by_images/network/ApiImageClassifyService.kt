/*
 * Declares the Retrofit calls to the image-classification backend: a multipart image upload, a
 * result lookup by task id, purchase verification and feedback. Every call sends the given token
 * unchanged as the Authorization header, so any scheme prefix must already be in the string.
 * getResult returns a Call the caller must execute or enqueue; the others are suspend functions.
 */
package com.sylerel.medical.app.ui.features.search_by_images.network

import androidx.annotation.Keep
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.PurchaseVerificationRequest
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.PurchaseVerificationResponse
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

@Keep
interface ApiImageClassifyService {
    @Multipart
    @POST("/upload_image/")
    suspend fun uploadImage(
        @Header ("Authorization")  token: String,
        @Part file: MultipartBody.Part
    ): Response<UploadResponse>

    @GET("/result/{task_id}")
    fun getResult(
        @Header ("Authorization")  token: String,
        @Path(value = "task_id") taskId: String):Call<TaskResultResponse>

    @POST("/verify_purchase/")
    suspend fun verifyPurchase(
        @Header("Authorization") token: String,
        @Body request: PurchaseVerificationRequest
    ): Response<PurchaseVerificationResponse>

    /**
     * With a Unit body, success can only be judged from the response status.
     */
    @POST("/feedback/")
    suspend fun sendFeedback(
        @Header("Authorization") token: String,
        @Body request: FeedbackRequest
    ): Response<Unit>
}
