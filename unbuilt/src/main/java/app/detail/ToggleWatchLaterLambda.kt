package app.detail

import app.fulltext.DispatchLambda
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.utils.analytics.TrackerUtils

/**
 * The metric is sent before the toggle, so it is logged even when toggling fails; null values go
 * as empty strings.
 */
suspend fun LinkInfoBottomSheet.ToggleWatchLaterLambda(item: LinkInfo) {

    // метрика
    TrackerUtils.previewLinkAddWatchLater(nameArticleFrom ?: "", url ?: "")

    // основная работа — через коллбеки успеха и ошибки
    RepoItems.toggleWatchLater(
        item.id,
        DispatchLambda(this, 5),
        ViewEventHandlerLambda(this, 0)
    )
}
