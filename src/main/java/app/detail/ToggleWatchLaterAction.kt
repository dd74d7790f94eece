/*
 * Toggles a link in the watch-later list. The URL is rewritten, the event is tracked, and the
 * repository receives two callbacks for the host, both of kind 0.
 */
package app.detail

import links.LinkAction
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.utils.analytics.TrackerUtils

class ToggleWatchLaterAction(
    private val action: LinkAction,
    private val host: DetailActivityBase,
) {
    suspend operator fun invoke() {
        val cleanedUrl = action.url.replace("fun:read_later/", "x-data://")
        val articleName = host.articleName ?: ""

        TrackerUtils.previewLinkAddWatchLater(articleName, cleanedUrl)
        RepoItems.toggleWatchLater(
            cleanedUrl,
            WatchLaterToggledCallback(host, 0),
            WatchLaterCallback(host, 0)
        )
    }
}
