/*
 * Passes every banner state that AdsManager emits to a BannerStateCollector for the activity,
 * collecting only while the activity is at least CREATED.
 */
package app.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.detailscreen.DetailActivity

internal suspend inline fun lifecycleBannerObserver(activity: DetailActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.CREATED) {
        AdsManager.adsManagerInstance.stateAdsBanner.collect(BannerStateCollector(activity))
    }
}
