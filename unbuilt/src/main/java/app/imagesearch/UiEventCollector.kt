/*
 * Maps each SearchOutcome from the results flow to the fragment's matching render method.
 * FulltextOnlySearchMode is matched by equality as a single object and the rest by type, and any
 * other outcome changes nothing.
 */
package app.imagesearch

import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import kotlinx.coroutines.flow.FlowCollector

internal class UiEventCollector(private val fragment: DetailFragment) : FlowCollector<SearchOutcome> {
    override suspend fun emit(event: SearchOutcome) {
        when (event) {
            FulltextOnlySearchMode -> fragment.showProcessingState()
            is CameraEvent -> fragment.showStartState()
            is ImageLoadedState -> fragment.showImageLoaded(event)
            is ImageAnalyzeState -> fragment.showImageProcessing(event)
            is ErrorState -> fragment.showErrorState(event)
            is ResultsLoadedState -> fragment.showResults(event)
            else -> {}
        }
    }
}
