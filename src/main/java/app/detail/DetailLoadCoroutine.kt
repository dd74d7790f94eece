package app.detail

import android.content.Context
import android.os.Bundle
import logging.DebugLog
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.Detail
import kotlinx.coroutines.flow.update

/**
 * Builds the Detail from the fragment arguments, publishes it, then emits the item's video links.
 * Any exception is logged and swallowed, so a failed video lookup leaves the already published
 * detail in place.
 */
suspend fun detailLoadCoroutine(arguments: Bundle, viewModel: DetailViewModel) {
    try {
        val context: Context = AppAccess.context()
        // load app specific data to detail object
        val detail = Detail(context, arguments)
        // update detail state
        viewModel.detailState.update { detail }
        // get video info
        val videoInfo = RepoItems.getListVideoLinks(detail.itemId())
        // emit the video info
        viewModel.videoEvents.emit(videoInfo)
    } catch (e: Exception) {
        DebugLog.logError("DetailViewModel", e, DetailLogMessages.detailViewModelError)
    }
}
