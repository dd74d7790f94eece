/*
 * Backs image search. It turns a photo URI into a multipart upload part, sends calls to the
 * recognition service through NetworkDataSource, and polls a task until the server reports a
 * result. NetworkDataSource wraps suspend replies in NetworkResponse, while getResult hands
 * pollTask the raw Retrofit Response. TokenManager supplies a new authorization when the server
 * refuses one. get(context) builds one shared repository on the IO dispatcher, and the service
 * behind it is created lazily.
 */
package app.dalridex

import android.content.Context
import android.net.Uri
import app.data.photo.DalriDexDao
import app.fulltext.DispatchLambda
import auth.TokenManager
import com.appodeal.ads.utils.reflection.AppAccess
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.PurchaseVerificationRequest
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.PurchaseVerificationResponse
import com.sylerel.medical.app.ui.features.search_by_images.network.ApiImageClassifyService
import com.sylerel.medical.app.ui.features.search_by_images.network.ClassificationResult
import com.sylerel.medical.app.ui.features.search_by_images.network.UploadResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * The search-by-image repository SearchByImageFlow runs on: the recognitions' database, the
 * service's sign-in and the recognition service.
 */
class ImageSearchRepository(
    val dalriDexDao: DalriDexDao,
    val tokenManager: TokenManager,
    val networkDataSource: NetworkDataSource,
    val ioDispatcher: CoroutineDispatcher,
    val pollDelayMillis: Long = 1000,
    private val maxPollAttempts: Int = 60,
) {
    /** The photo as the upload's "file" part, under the name it has on this device. */
    fun createImagePart(uri: Uri): MultipartBody.Part {
        // Reads the whole photo into memory; a null stream from the resolver throws through !!.
        val bytes = AppAccess.context().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // The type is always sent as image/jpeg, whatever the file holds.
        val body = RequestBody.create(MediaType.parse("image/jpeg"), bytes)
        // The part's file name is the URI's last segment, or image.jpg when it has none.
        return MultipartBody.Part.createFormData("file", uri.lastPathSegment ?: "image.jpg", body)
    }

    fun getLocalizedString(resId: Int, vararg args: Any?): String = AppAccess.string(resId, *args)

    /**
     * Asks for the task's result until the server is done with it: FAILURE gives an error result
     * with the server's reason. A refused token is refreshed once per refusal.
     */
    suspend fun pollTask(token: String, taskId: String): ClassificationResult {
        // Starts as the caller's token and is replaced after each refusal, so later attempts use
        // the refreshed one.
        var authorization = token
        // With the defaults, 60 attempts 1000 ms apart give a pending task about a minute before
        // the nothing-found result.
        repeat(maxPollAttempts) {
            val response = networkDataSource.getResult(authorization, taskId)
            if (!response.isSuccessful) {
                // A 401 or 403 refreshes the token and moves to the next attempt without waiting;
                // that attempt still counts toward the limit.
                if (response.code() == 401 || response.code() == 403) {
                    authorization = tokenManager.getAuthorization(true)
                    return@repeat
                }
                // Any other failure, say a 500, ends polling with an exception whose message
                // carries the code as text.
                throw AuthenticationException(
                    getLocalizedString(R.string.search_by_image_v2_error_auth_failed, response.code().toString()),
                    response.code()
                )
            }
            val body = response.body()
            // A null body gives a null state and falls to the else branch, which then yields the
            // unknown-error result.
            when (body?.state) {
                "PENDING" -> delay(pollDelayMillis)
                "FAILURE" -> return ClassificationResult(true, body.info, null, null)
                else -> return body?.result
                    ?: ClassificationResult(true, getLocalizedString(R.string.search_by_image_v2_unknown_error), null, null)
            }
        }
        // Reached only when every attempt ended pending or refused.
        return ClassificationResult(true, getLocalizedString(R.string.search_by_image_error_dialog_nothing_was_found), null, null)
    }

    /** Status line of a service reply. */
    class RawResponse(val isSuccessful: Boolean, val code: Int)

    /**
     * Copies the status and body out of a Retrofit Response when built.
     */
    class NetworkResponse<T>(response: Response<T>) {
        val rawResponse = RawResponse(response.isSuccessful, response.code())
        val body: T? = response.body()
    }

    /** The recognition service's calls, as the repository makes them. */
    class NetworkDataSource(private val service: () -> ApiImageClassifyService) {
        /** The service's upload takes the photo alone; langId is not sent. */
        suspend fun uploadImage(token: String, part: MultipartBody.Part, langId: String): NetworkResponse<UploadResponse> =
            NetworkResponse(service().uploadImage(token, part))

        suspend fun verifyPurchase(token: String, request: PurchaseVerificationRequest): NetworkResponse<PurchaseVerificationResponse> =
            NetworkResponse(service().verifyPurchase(token, request))

        suspend fun sendFeedback(token: String, request: FeedbackRequest): NetworkResponse<Unit> =
            NetworkResponse(service().sendFeedback(token, request))

        /**
         * Runs the call synchronously with execute and returns the Retrofit Response itself, which
         * pollTask reads directly.
         */
        fun getResult(token: String, taskId: String) = service().getResult(token, taskId).execute()
    }

    companion object {
        /**
         * Volatile, so a repository published by one thread is seen by others before they enter
         * the lock.
         */
        @Volatile
        private var instance: ImageSearchRepository? = null

        /** The app's repository, on the image service's base URL. */
        fun get(context: Context): ImageSearchRepository = instance ?: synchronized(this) {
            // The service is built only when the first call reads it, then reused for every later
            // call.
            val service = lazy { DispatchLambda(null, 22).invoke() as ApiImageClassifyService }
            // Checked again inside the lock, so two threads that pass the first check still share
            // one repository.
            instance ?: ImageSearchRepository(
                DalriDexDatabase.getDatabase(context).dalriDexDao(),
                TokenManager(AppAccess.app().manager.featuresSearchByImageServiceParams.imageClassify.baseUrl(), Dispatchers.IO),
                NetworkDataSource { service.value },
                Dispatchers.IO,
            ).also { instance = it }
        }
    }
}
