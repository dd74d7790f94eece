package app.remoteconfig

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Remote config "features_qa_with_citations_service_params": where the Q&A service is, and how
 * many times a pending answer is polled before giving up.
 */
@Keep
data class QaParams(
    @SerializedName("baseUrl") var url: String = "",
    @SerializedName("maxPollAttempts") var pollAttempts: Int = 30
) {
    fun baseUrl(): String = url

    fun maxPollAttempts(): Int = pollAttempts
}
