package com.sylerel.medical.app.ui.features.qa_service.network

import app.feedback.FeedbackCategory

/** Feedback on the answer of task [taskId]: thumbs up or down, a reason and, for OTHER, its text. */
data class FeedbackRequest(
    val taskId: String,
    val thumbsUp: Boolean,
    val reportReason: FeedbackCategory?,
    val otherReasonDetails: String?,
)
