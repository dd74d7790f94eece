/*
 * Collects search results through CollectUiStateCoroutine only while the view is RESUMED,
 * restarting on each resume; run suspends until the view lifecycle is destroyed.
 */
package app.imagesearch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import logging.DebugLog

internal class RepeatOnResumedStarter(private val fragment: DetailFragment) {
    suspend fun run() {
        val value = DebugLog.level
        DebugLog.isLoggable(3)
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            CollectUiStateCoroutine(fragment).run()
        }
    }
}
