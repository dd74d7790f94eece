package com.sylerel.medical.app.ads.adsnetworks.base

import android.app.Activity
import android.view.ViewGroup

/** One banner placed in an ad frame by its network. */
interface AdsBannerBaseHelper {
    fun destroy()
    fun pause()
    fun resume()
    fun removeFromParent(parentFrameAds: ViewGroup)
    fun start()
    fun stop()
    suspend fun show(activity: Activity)
}
