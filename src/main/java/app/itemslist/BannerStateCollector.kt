/*
 * Takes each ad-banner state that a flow emits and applies it to the activity in a new coroutine
 * on the activity's lifecycle scope, keeping the running job in the activity's pendingJob.
 */
package app.itemslist

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import logging.DebugLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class BannerStateCollector(
    private val activity: ItemsListActivity
) : FlowCollector<AdsManager.StateAdsBanner> {
    override suspend fun emit(
        state: AdsManager.StateAdsBanner,
    ) {
        if (DebugLog.isLoggable(Log.DEBUG)) {
            state.toString()
        }
        // The previous job is cancelled before the new one is stored, so only the latest state is
        // applied and an older update cannot finish after a newer one.
        activity.pendingJob?.cancel()
        activity.pendingJob = activity.lifecycleScope.launch {
            activity.updateBannerState(state)
        }
    }
}
