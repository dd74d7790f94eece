package com.sylerel.medical.app.ads.adsnetworks.base

import android.app.Activity
import com.google.android.gms.ads.AdSize

object Utils {
    /** An adaptive banner size as wide as the screen. */
    fun getAdSize(activity: Activity): AdSize {
        val metrics = activity.resources.displayMetrics
        val adWidth = (metrics.widthPixels / metrics.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }
}
