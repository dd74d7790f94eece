/*
 * Feeds each ads banner state into a BannerStateCollector while the activity is at least CREATED,
 * and restarts collection whenever that state is re-entered.
 */
package app.itemslist

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

internal suspend fun repeatAdsBannerCollector(activity: ItemsListActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.CREATED) {

        AdsManager.adsManagerInstance.stateAdsBanner.collect(BannerStateCollector(activity))

    }
}
