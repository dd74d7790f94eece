/*
 * Renders each feedbackStates value through UiStateRenderer; collectLatest cancels a still-running
 * render once a newer value arrives.
 */
package app.imagesearch

import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import kotlinx.coroutines.flow.collectLatest

internal class CollectUiEventsCoroutine(private val fragment: DetailFragment) {
    suspend fun run() {
        fragment.viewModel.feedbackStates.collectLatest(UiStateRenderer(fragment)::emit)
    }
}
