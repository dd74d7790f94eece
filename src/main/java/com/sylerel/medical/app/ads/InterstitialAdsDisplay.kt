/*
 * Shows an interstitial ad and suspends the caller until the helper reports the ad closed or
 * failed, or until it is found not to show. On completion the fullscreen-ad counter is reset
 * before resuming.
 */
package com.sylerel.medical.app.ads

import android.app.Activity
import android.util.Log
import com.sylerel.medical.app.ads.adsnetworks.base.InterstitialAdsHelper
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.DebugLog

internal suspend fun showInterstitialAd(
    helper: InterstitialAdsHelper,
    reference: WeakReference<Activity>
) {
    // проверка уровня логирования DEBUG
    DebugLog.isLoggable(Log.DEBUG)
    suspendCancellableCoroutine<Unit> { continuation ->
        continuation.invokeOnCancellation {
            // If the waiting coroutine is cancelled, the helper is cleaned up.
            helper.cleanup()
        }
        val isShown = helper.show(reference) {
            // The counter resets when the ad closes or fails to show.
            PreferencesHelper.resetCountFullscreenAds()
            continuation.resume(Unit)
        }
        // A false result from show resumes immediately, so the caller is not left suspended.
        if (!isShown) {
            continuation.resume(Unit)
        }
    }
}
