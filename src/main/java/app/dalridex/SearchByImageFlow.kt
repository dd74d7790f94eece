/*
 * Runs one image-recognition job for a stored record and reports progress to a collector. It emits
 * a loading state, loads the record by id, uploads its image to get a task id unless one is
 * already saved, polls that task, then writes the classification and its candidate entities back.
 * The record in the DAO is the shared state: it is rewritten at several steps, so a saved task id
 * lets a later run skip the upload and go straight to polling. Problems before the upload are
 * emitted as ErrorResult, while upload failures are thrown to the caller.
 */
package app.dalridex

import android.net.Uri
import android.util.Log
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.common.PaidRateLimiterException
import com.sylerel.medical.app.ui.features.common.TaskIdRetrievalException
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.PurchaseVerificationRequest
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.dictionaries.dictionary6.R
import app.data.photo.EntityClassificationEntity
import app.data.photo.DalriDexEntity
import java.util.Objects
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import util.LanguageUtils
import logging.DebugLog

/**
 * Holds only the repository and one record id, so each collect call runs the whole sequence again
 * for that same id.
 */
class SearchByImageFlow(
    private val repository: ImageSearchRepository,
    private val dalriDexId: Long,
) {

    /**
     * Emits LoadingState first, then ends with either ErrorResult or DoneState. An exception
     * thrown during upload ends it with neither.
     */
    suspend fun collect(collector: FlowCollector<Any>) {
        // Initial state
        collector.emit(LoadingState)

        val dbPhoto = repository.dalriDexDao.findById(dalriDexId)
            ?: run {
                // A missing record ends the run here, and DoneState is never emitted.
                collector.emit(ErrorResult("DalriDexEntity with id $dalriDexId not found"))
                return
            }

        // The final write stores FailedState's string in description, so a record already carrying
        // it counts as finished and is not processed again.
        if (dbPhoto.description == FailedState.toString()) {
            // End flow early
            collector.emit(DoneState)
            return
        }

        // Clears status fields from any earlier run but keeps taskId, which the branch below uses
        // to resume polling.
        var entity: DalriDexEntity = dbPhoto.copy(
            description = IdleState.toString(),
            error = false,
            message = null,
            improvementSuggestion = null
        )
        // Update DB with new state
        repository.dalriDexDao.insert(entity)

        // 0. Prepare data
        val imageUri = entity.imageUri?.let { str ->
            Uri.parse(str)
        } ?: run {
            // A record without an image URI cannot be uploaded, so the run stops with a localized
            // message.
            collector.emit(ErrorResult(MyApplication.getString(R.string.search_by_image_v2_choose_or_take_a_photo)))
            return
        }

        // Debug logging hook
        DebugLog.isLoggable(Log.DEBUG)

        // 1. Authenticate
        var token = repository.tokenManager.getAuthorization(false)

        DebugLog.isLoggable(Log.DEBUG)

        val taskId: String
        val savedTaskId = entity.taskId
        // A saved task id means the upload already succeeded in an earlier run.
        if (savedTaskId != null) {
            // The image was already uploaded, only polling is left
            taskId = savedTaskId
        } else {
            // The upload waits 1500 ms unless ads are disabled.
            if (!PreferencesHelper.isAdsDisabled(MyApplication.getAppContext())) {
                delay(1500)
            }

            // 2. Upload image
            val imagePart = repository.createImagePart(imageUri)
            var uploadResponse = repository.networkDataSource.uploadImage(
                token,
                imagePart,
                LanguageUtils.getLanguageId(StaticData.lang),
            )
            if (!uploadResponse.rawResponse.isSuccessful) {
                // On 401 or 403 a refreshed token is forced and the upload is retried once. The
                // new token is also the one used for polling.
                if (uploadResponse.rawResponse.code == 401 || uploadResponse.rawResponse.code == 403) {
                    token = repository.tokenManager.getAuthorization(true)
                    uploadResponse = repository.networkDataSource.uploadImage(
                        token,
                        imagePart,
                        LanguageUtils.getLanguageId(StaticData.lang),
                    )
                }

                // A 402, even one returned by the retry above, triggers the purchase path.
                if (!uploadResponse.rawResponse.isSuccessful && uploadResponse.rawResponse.code == 402) { // Payment Required
                    val productId = PreferencesHelper.getProductId()
                    val purchaseToken = PreferencesHelper.getProductToken()

                    if (productId != null && purchaseToken != null) {
                        val verifyRequest = PurchaseVerificationRequest(
                            productId,
                            purchaseToken
                        )
                        val verifyResponse = repository.networkDataSource.verifyPurchase(
                            token,
                            verifyRequest
                        )

                        // The upload is retried only when verification succeeds with purchaseState
                        // 0. Otherwise the 402 stands, and the check below throws
                        // AuthenticationException with the text "402".
                        if (verifyResponse.rawResponse.isSuccessful && verifyResponse.body?.purchaseState == 0) {
                            uploadResponse = repository.networkDataSource.uploadImage(
                                token,
                                imagePart,
                                LanguageUtils.getLanguageId(StaticData.lang),
                            )
                        }
                    } else {
                        // Token and ID are absent, wait and retry request
                        delay(repository.pollDelayMillis)
                        // With no stored product id or purchase token, the code waits one poll
                        // interval and retries once.
                        uploadResponse = repository.networkDataSource.uploadImage(
                            token,
                            imagePart,
                            LanguageUtils.getLanguageId(StaticData.lang),
                        )
                    }
                }
            }

            // A 429 becomes PaidRateLimiterException. Any other failing code is reported as an
            // authentication failure that includes the code.
            if (!uploadResponse.rawResponse.isSuccessful) {
                val code = uploadResponse.rawResponse.code
                if (code == 429) {
                    throw PaidRateLimiterException(
                        repository.getLocalizedString(R.string.search_by_image_v2_error_rate_limiter_exception)
                    )
                } else {
                    throw AuthenticationException(
                        repository.getLocalizedString(
                            R.string.search_by_image_v2_error_auth_failed,
                            code.toString()
                        )
                    )
                }
            }

            // A null body and a null taskId both become an empty string, so each case raises
            // TaskIdRetrievalException.
            val uploadedTaskId = uploadResponse.body?.taskId.orEmpty()
            if (uploadedTaskId.isEmpty()) {
                throw TaskIdRetrievalException(
                    repository.getLocalizedString(R.string.search_by_image_v2_error_task_id_failed)
                )
            }

            // The task id is saved before polling so that an interrupted run can resume without
            // uploading again.
            entity = entity.copy(taskId = uploadedTaskId)
            repository.dalriDexDao.insert(entity)
            taskId = uploadedTaskId
        }

        // Writes the task id from either branch back with the idle description.
        repository.dalriDexDao.insert(
            entity.copy(description = IdleState.toString(), taskId = taskId)
        )

        delay(repository.pollDelayMillis)

        // 3. Start Polling
        DebugLog.isLoggable(Log.DEBUG)
        // Polling runs on the repository's IO dispatcher with the token as it is after any
        // refresh.
        val classification = withContext(repository.ioDispatcher) {
            repository.pollTask(token, taskId)
        }
        if (DebugLog.isLoggable(Log.DEBUG)) {
            Objects.toString(classification)
        }

        // Writes FailedState's string as the finished marker, together with the classification's
        // error fields and a timestamp.
        val toInsert = entity.copy(
            description = FailedState.toString(),
            error = classification.error,
            message = classification.message,
            improvementSuggestion = classification.improvementSuggestion,
            lastUpdateTime = System.currentTimeMillis(),
        )

        // Each candidate row gets 0L as its own id and the record's id as its link. A null result
        // or entity list gives no rows.
        val recognitionId = toInsert.id
        val entities = classification.result
            ?.possibleEntities
            ?.map { item ->
                EntityClassificationEntity(
                    0L,
                    recognitionId,
                    item.name,
                    item.nameEn,
                    item.entityId,
                    item.confidence,
                    item.description
                )
            } ?: emptyList()

        // Stores the result and its possible entities in one transaction
        repository.dalriDexDao.updateWithPossibleEntities(toInsert, entities)

        // Reached only after the result has been stored.
        collector.emit(DoneState)
    }
}
