package app.feedback

/** The reasons a user can give in the feedback dialog; OTHER comes with the user's own text. */
enum class FeedbackCategory {
    WRONG_ANSWER,
    INCOMPLETE_ANSWER,
    UNFITTING_SOURCES,
    OTHER,
}
