/*
 * Passes each results value to UiEventCollector; collectLatest drops an unfinished render as soon
 * as a newer value arrives.
 */
package app.imagesearch

import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import kotlinx.coroutines.flow.collectLatest

internal class CollectUiStateCoroutine(private val fragment: DetailFragment) {
    suspend fun run() {
        fragment.viewModel.results.collectLatest(UiEventCollector(fragment)::emit)
    }
}
