/*
 * Gallery screen that adds ad handling on top of GalleryActivityBase. When StaticData is loaded,
 * onCreate starts two coroutines in the activity's lifecycle scope, one for the ads cycle and one
 * for the banner. Both end when the activity is destroyed. Pause, resume and destroy are forwarded
 * to the shared AdsManager instance.
 */
package com.sylerel.medical.app.ui.galleryscreen

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.data.models.StaticData
import app.gallery.GalleryActivityBase
import gallery.incrementAdsCycle
import gallery.repeatAdsBanner
import gallery.runLaunch
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.DebugLog

class GalleryActivity : GalleryActivityBase() {

    var bannerStateJob: Job? = null
    var launchJob: Job? = null

    /**
     * The previous job is cancelled before the new one is launched, so at most one block started
     * here runs at a time.
     */
    fun launchCancelling(block: () -> Unit) {
        launchJob?.cancel()
        launchJob = lifecycleScope.launch { runLaunch(block) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without loaded static data, no ad coroutines are started.
        if (StaticData.isLoaded) {
            lifecycleScope.launch { incrementAdsCycle() }
            lifecycleScope.launch { repeatAdsBanner() }
        }
    }

    override fun onDestroy() {
        DebugLog.isLoggable(Log.DEBUG)
        super.onDestroy()
        AdsManager.adsManagerInstance.destroy(this)
    }

    override fun onPause() {
        DebugLog.isLoggable(Log.DEBUG)
        AdsManager.adsManagerInstance.pause(this)
        super.onPause()
    }

    override fun onResume() {
        DebugLog.isLoggable(Log.DEBUG)
        super.onResume()
        AdsManager.adsManagerInstance.resume(this)
    }
}
