package app.detail

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import logging.DebugLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collects banner states and applies each one in the article screen's lifecycle scope.
 */
class BannerStateCollector(
    private val activity: DetailActivity
) : FlowCollector<AdsManager.StateAdsBanner> {
    override suspend fun emit(value: AdsManager.StateAdsBanner) {
        if (DebugLog.isLoggable(Log.DEBUG)) {
            value.toString()
        }
        // Cancelling the previous job means only the latest state is applied.
        activity.pendingJob?.cancel()
        activity.pendingJob = activity.lifecycleScope.launch {
            bannerStateHandler(activity, value)
        }
    }
}
