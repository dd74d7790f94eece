package com.sylerel.medical.app.ui.detailscreen

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.detail.DelayAction
import app.detail.DetailActivityBase
import app.detail.lifecycleBannerObserver
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The article screen with its ads: the banner in adFrame as AdsManager's banner state says, the
 * fullscreen-ads cycle count, and the ads' lifecycle.
 */
class DetailActivity : DetailActivityBase() {

    /** Keeps the banner alive on its own while the screen is covered by its own sheet. */
    val forcedLifecycleManager = AdsManager.ForcedLifecycleManager()

    /** The banner state being applied (see BannerStateCollector). */
    var pendingJob: Job? = null
    private var bannerJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch { PreferencesHelper.incFullscreenAdsCycleCount(this@DetailActivity) }
        lifecycleScope.launch { lifecycleBannerObserver(this@DetailActivity) }
    }

    override fun onPause() {
        AdsManager.adsManagerInstance.pause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AdsManager.adsManagerInstance.resume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsManager.adsManagerInstance.destroy(this)
    }

    companion object {
        /** Runs a banner change after a short pause; a newer change cancels an older one. */
        @JvmStatic
        fun runBannerAction(activity: DetailActivity, block: () -> Unit) {
            activity.bannerJob?.cancel()
            activity.bannerJob = activity.lifecycleScope.launch {
                DelayAction()()
                block()
            }
        }
    }
}
