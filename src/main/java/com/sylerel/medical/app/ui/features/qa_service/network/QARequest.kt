package com.sylerel.medical.app.ui.features.qa_service.network

import com.appodeal.ads.utils.reflection.AppAccess
import com.soft24hours.dictionaries.dictionary6.R

/** A question as the service takes it: its text ([info]) and the language code it is asked in. */
data class QARequest(val info: String, val lang: String) {
    /** The message to show instead of sending, or null when the question may be sent. */
    fun validateInfo(): String? =
        if (info.isBlank()) AppAccess.string(R.string.question_answer_internal_error_request_is_empty) else null
}
