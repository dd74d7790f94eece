/*
 * Runs DetailPreparer on the Default dispatcher and suspends the caller until preparation
 * finishes.
 */
package app.detail

import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DetailPreparationLauncher(
    private val detail: Detail,
    private val fragment: DetailFragment,
    private val videos: List<VideoInfo>
) {

    suspend fun start() {
        // The Default dispatcher keeps HTML building off the caller's thread.
        withContext(Dispatchers.Default) {
            DetailPreparer(detail, fragment, videos).start()
        }
    }
}
