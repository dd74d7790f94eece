/*
 * Success variant of FeedbackState; its feedback may be null.
 */
package qa.citation

data class FeedbackResult(val feedback: Feedback?) : FeedbackState() {
    override fun toString(): String = "Result(feedback=$feedback)"
}
