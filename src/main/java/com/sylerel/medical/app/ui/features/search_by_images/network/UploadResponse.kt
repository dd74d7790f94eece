package com.sylerel.medical.app.ui.features.search_by_images.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UploadResponse(@SerializedName("task_id") val taskId: String?)

/** state: PENDING while the server works, FAILURE (info tells why), else done with result. */
@Keep
data class TaskResultResponse(
    @SerializedName("state") val state: String,
    @SerializedName("info") val info: String?,
    @SerializedName("result") val result: ClassificationResult?,
)

/** A finished recognition; error with message when nothing could be recognised. */
@Keep
data class ClassificationResult(
    @SerializedName("error") val error: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("improvement_suggestion") val improvementSuggestion: String?,
    @SerializedName("result") val result: PossibleEntities?,
)

@Keep
data class PossibleEntities(@SerializedName("possible_entities") val possibleEntities: List<PossibleEntity>?)

@Keep
data class PossibleEntity(
    @SerializedName("name") val name: String,
    @SerializedName("name_en") val nameEn: String,
    @SerializedName("entity_id") val entityId: Int,
    @SerializedName("confidence") val confidence: Float,
    @SerializedName("description") val description: String,
)
