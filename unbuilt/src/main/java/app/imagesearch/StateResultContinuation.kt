/*
 * Returns the screen to its start state by calling the fragment's showStartState.
 */
package app.imagesearch

import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment

internal class StateResultContinuation(private val fragment: DetailFragment) {
    suspend fun run()
    {
        fragment.showStartState()
    }
}
