package app.data.photo

/**
 * dalriDexId refers to its recognition record, but nothing in this class enforces that
 * link.
 */
data class EntityClassificationEntity(
    val id: Long,
    val dalriDexId: Long,
    val name: String,
    val nameEn: String,
    val entityId: Int,
    val confidence: Float,
    val description: String
)
