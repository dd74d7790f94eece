/*
 * Logs an analytics event, then asks the repository to toggle the item's watch-later state.
 */
package app.detail

import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import kotlinx.coroutines.launch

/**
 * The success toast is launched in the sheet's lifecycleScope, so it is cancelled if the sheet is
 * destroyed before it runs.
 */
suspend fun LinkInfoBottomSheet.toggleWatchLater(item: LinkInfo) {

    // метрика
    TrackerUtils.previewLinkAddWatchLater(nameArticleFrom ?: "", url ?: "")

    // основная работа — через коллбеки успеха и ошибки
    RepoItems.toggleWatchLater(
        item.id,
        { added -> lifecycleScope.launch { showSheetWatchLaterToast(added) } },
        PreviewSheetCallback(this, 0)
    )
}
