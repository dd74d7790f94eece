/*
 * Builds the detail page HTML, shows it in the fragment's web view on the main thread, logs an
 * article view, then records history on the IO dispatcher.
 */
package app.detail

import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.models.VideoInfo
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DetailPreparer(
    private val detail: Detail,
    private val fragment: DetailFragment,
    private val videos: List<VideoInfo>
) {

    suspend fun start() {
        // The page's labels are read first, since buildHtml writes them into the page.
        StaticData.loadLabels(fragment.requireContext())
        val html = detail.buildHtml(fragment.requireContext(), videos)
        // Web view calls must run on the main thread, and immediate skips the redispatch when the
        // code is already there.
        withContext(Dispatchers.Main.immediate) {
            HtmlLoader(fragment, html).start()
        }
        TrackerUtils.viewItem("article", StaticData.lang, detail.title)
        withContext(Dispatchers.IO) {
            HistoryInserter(fragment, detail).start()
        }
    }
}
