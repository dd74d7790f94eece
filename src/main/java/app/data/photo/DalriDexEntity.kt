package app.data.photo

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One recognition: the photo, the server's task and its outcome. description holds the step the
 * recognition is at (SearchByImageFlow's IdleState, or FailedState once it has finished).
 */
@Entity(tableName = "photo_recognition")
data class DalriDexEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val imageUri: String?,
    val taskId: String? = null,
    val description: String = "",
    val error: Boolean = false,
    val message: String? = null,
    val improvementSuggestion: String? = null,
    val lastUpdateTime: Long = System.currentTimeMillis(),
)

/** A recognition with the name of its most confident entity, for the list. */
data class RecognitionListItem(
    @androidx.room.Embedded val recognition: DalriDexEntity,
    val topName: String?,
)
