package app.detail

import app.qa.ErrorState
import app.qa.QAListViewModel
import com.sylerel.medical.app.data.models.Detail
import kotlinx.coroutines.flow.FlowCollector

class DetailStateCombiner(
    private val state: QAListViewModel? = null
) {
    /**
     * Returns the inputs unchanged as a pair; nothing is merged.
     */
    suspend fun combine(detail: Detail, labels: List<Any>): Pair<Detail, List<Any>> {
        return Pair(detail, labels)
    }

    // Publishes the failure to the UI state, falling back to a generic message.
    suspend fun reportError(collector: FlowCollector<*>, error: Throwable) {
        // Throws when the combiner was built with the default null holder.
        val currentState = state!!
        val message = error.message ?: "Unknown error"
        currentState.state.value = ErrorState(message)
    }
}
