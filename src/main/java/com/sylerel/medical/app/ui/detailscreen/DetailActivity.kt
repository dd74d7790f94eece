package com.sylerel.medical.app.ui.detailscreen

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.detail.DetailActivity2
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import kotlinx.coroutines.launch

/** The article screen with its ads: counts the fullscreen-ads cycle and passes the lifecycle on. */
class DetailActivity : DetailActivity2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch { PreferencesHelper.incFullscreenAdsCycleCount(this@DetailActivity) }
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
}
