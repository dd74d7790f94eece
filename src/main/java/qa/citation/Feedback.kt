/*
 * Plain holder for one feedback entry. Both reason fields may be null.
 */
package qa.citation

data class Feedback(
    val feedbackId: Int,
    val thumbsUp: Boolean,
    val reportReason: String?,
    val otherReasonDetails: String?
)
