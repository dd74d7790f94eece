/*
 * Wraps a failed recognition's message as a RecognitionResult.
 */
package app.dalridex

data class ErrorResult(
    val message: String
) : RecognitionResult() {
    override fun toString(): String = "Error(message=$message)"
}
