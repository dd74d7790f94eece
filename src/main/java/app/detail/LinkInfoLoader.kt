/*
 * Fetches link info for a URL from RepoItems and posts it with the article name to the view model;
 * failures are only logged, so nothing is posted.
 */
package app.detail

import logging.DebugLog
import com.sylerel.medical.app.data.databases.RepoItems

class LinkInfoLoader(private val url: String, private val viewModel: LinkPreviewViewModel, private val articleName: String) {
    suspend fun load() {
        try {
            val linkInfo = RepoItems.getLinkInfo(url)
            viewModel.linkInfo.postValue(
                PreviewLinkState(articleName, url, linkInfo)
            )
        } catch (e: Exception) {
            DebugLog.log("DetailViewModel", e) { "link info of $url" }
        }
    }
}
