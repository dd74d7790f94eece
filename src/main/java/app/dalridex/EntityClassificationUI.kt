/*
 * Holds one classification candidate ready for display, with confidence kept both as a raw float
 * and as preformatted percentage text.
 */
package app.dalridex

data class EntityClassificationUI(
    val id: Long,
    val name: String,
    val nameEn: String,
    val itemId: Int,
    val entityImageUrl: String?,
    val confidence: Float,
    val confidencePercentage: String,
    val description: String,
    val isHighConfidence: Boolean
) {
    companion object
}
