/*
 * Renders the view model's state through collectLatest, which cancels an unfinished render when a
 * newer state arrives.
 */
package app.qa

import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import kotlinx.coroutines.flow.collectLatest

class UiStateObserver(private val fragment: QAListFragment) {
    suspend fun observe() {
        fragment.viewModel.value.state.collectLatest(QAListStateRenderer(fragment))
    }
}
