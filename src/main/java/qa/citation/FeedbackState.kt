package qa.citation

/** The outcome of sending feedback on an answer: the server's record of it, or an error. */
sealed class FeedbackState
