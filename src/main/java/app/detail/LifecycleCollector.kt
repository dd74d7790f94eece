/*
 * Runs state collection while the fragment's view is at least CREATED, restarting it on
 * re-creation.
 */
package app.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class LifecycleCollector(private val fragment: DetailFragment) {

    suspend fun start() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            StateFlowCollector(fragment).start()
        }
    }
}
