package app.data.photo

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * dalriDexId refers to its recognition record, but nothing in this class enforces that
 * link.
 */
@Entity(tableName = "entity_classification")
data class EntityClassificationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val dalriDexId: Long,
    val name: String,
    val nameEn: String,
    val entityId: Int,
    val confidence: Float,
    val description: String
)
