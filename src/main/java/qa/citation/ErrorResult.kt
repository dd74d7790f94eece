/*
 * Failure variant of FeedbackState, printed as Error(message=...).
 */
package qa.citation

data class ErrorResult(val message: String) : FeedbackState() {
    override fun toString(): String = "Error(message=$message)"
}
