package com.sylerel.medical.app.ads.adsnetworks.base

import android.app.Activity
import java.lang.ref.WeakReference

/** One network's interstitial: loads itself, shows when ready. */
interface InterstitialAdsHelper {
    fun isReady(): Boolean
    fun cleanup()

    /** Returns whether the ad was shown; afterFullscreenShow runs when it closes or fails to show. */
    fun show(weakActivity: WeakReference<Activity>, afterFullscreenShow: () -> Unit): Boolean
}
