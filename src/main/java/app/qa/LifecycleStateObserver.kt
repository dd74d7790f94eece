/*
 * Restarts UI state observation each time the fragment's view reaches STARTED, and cancels it when
 * the view drops below that state.
 */
package app.qa

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment

class LifecycleStateObserver(private val fragment: QAListFragment) {
    suspend fun observe() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            UiStateObserver(fragment).observe()
        }
    }
}
