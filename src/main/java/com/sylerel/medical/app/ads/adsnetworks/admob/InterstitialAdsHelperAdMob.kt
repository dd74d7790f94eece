/*
 * Keeps at most one loaded AdMob interstitial for one ad unit and reloads it after each show,
 * failure or retry. Loading starts in the constructor: requestNewInterstitial builds a keyword
 * request, clears the held ad and posts the load to the main thread. loadInterstitial's callbacks
 * either store the ad and reset retryAttempt, or hand the error code to handleAdLoadError, which
 * may post another request after a backoff. show attaches callbacks that clear the ad, run the
 * caller's continuation and request the next ad. interstitialAds and retryAttempt are shared by
 * the SDK callbacks and the posted runnables.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ads.AdsConst
import com.sylerel.medical.app.ads.adsnetworks.base.InterstitialAdsHelper
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import java.lang.ref.WeakReference
import kotlin.math.pow
import logging.DebugLog

class InterstitialAdsHelperAdMob(context: Context, private val adUnitId: String) : InterstitialAdsHelper {
    
    /**
     * Null means no ad is ready; isReady only checks this field, and every load clears it first.
     */
    internal var interstitialAds: InterstitialAd? = null
    
    /**
     * Counts load failures since the last success and is the exponent in getBackoffTime. It is
     * volatile so that reads from other threads see the latest count.
     */
    @Volatile
    internal var retryAttempt: Int = 0

    companion object {
        private const val TAG = "InterstAdsHelperAdMob"

        /**
         * The callback writes straight into the helper's fields, so a late result lands on this
         * helper even after it has been cleaned up.
         */
        private fun loadInterstitial(context: Context, helper: InterstitialAdsHelperAdMob, request: AdRequest) {
            InterstitialAd.load(
                context, helper.adUnitId, request,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        if (DebugLog.isLoggable(Log.INFO)) {
                            
                            Log.i(TAG, "Ad failed to load with error code: ${loadAdError.message}.")
                        }
                        helper.interstitialAds = null
                        TrackerUtils.ad_failed_to_load(
                            AdsConst.NETWORKS.ADMOB,
                            AdsConst.AD_FORMAT.INTERSTITIAL,
                            loadAdError.code.toString()
                        )
                        // The failed load has already cleared the ad, so isReady stays false until
                        // a retry succeeds.
                        helper.handleAdLoadError(context, loadAdError.code)
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        if (DebugLog.isLoggable(Log.INFO)) {
                            
                            Log.i(TAG, "onAdLoaded.")
                        }
                        // A success resets the backoff, so the next failure starts again from the
                        // shortest delay.
                        helper.retryAttempt = 0
                        helper.interstitialAds = interstitialAd
                    }
                }
            )
        }

        /**
         * Keywords come from one comma-separated string resource; dropLastWhile removes only
         * trailing empty pieces, so "a,b," gives "a" and "b", while an empty piece in the middle
         * is still added.
         */
        private fun requestNewInterstitial(context: Context, helper: InterstitialAdsHelperAdMob) {
            val adRequest = AdRequest.Builder()
                .apply {
                    val array = context.resources.getString(R.string.adsKeywords)
                        .split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    for (keyword in array) addKeyword(keyword)
                }
                .build()
                
            // Clearing first detaches the old ad's callbacks, so a stale ad can't be shown while
            // the new load is pending.
            helper.clearInternalAd()
            
            // The load is posted to the main looper, so this method can be called from any thread.
            Handler(Looper.getMainLooper()).post { loadInterstitial(context, helper, adRequest) }
        }

        /**
         * Converts the SDK's micro-units to whole currency units: valueMicros 1_250_000 gives 1.25
         * in currencyCode. Revenue is only reported when the loaded adapter has a source name. Any
         * throwable goes to Crashlytics, and if that fails too it is logged.
         */
        private fun reportPaidRevenue(ad: InterstitialAd, adValue: AdValue) {
            try {
                
                val value = adValue.valueMicros / 1_000_000.0
                val currency = adValue.currencyCode
                val adUnitId = ad.adUnitId
            ad.responseInfo.loadedAdapterResponseInfo?.adSourceName?.also {
                TrackerUtils.ad_impression_custom_revenue(
                    AdsConst.NETWORKS.ADMOB,
                    it,
                    adUnitId,
                    AdsConst.AD_FORMAT.INTERSTITIAL,
                    value,
                    currency
                )
                }
            } catch (e: Throwable) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (e1: Throwable) {
                    DebugLog.e("ExceptionUtils", e1) { "Failed to record exception: $e" }
                }
            }
        }
    }

    /**
     * Detaches the full-screen and paid callbacks before dropping the reference, so the old ad
     * cannot call back into this helper.
     */
    private fun clearInternalAd() {
        interstitialAds?.also {
            it.setFullScreenContentCallback(null)
            it.onPaidEventListener = null
        }
        interstitialAds = null
    }

    /**
     * Adds 1000 * 2^retryAttempt ms to startTime and caps it at 60000. With startTime 5000:
     * attempt 0 gives 6000, attempt 3 gives 13000, and attempt 6 gives 69000, which is capped to
     * 60000.
     */
    private fun getBackoffTime(startTime: Long): Long {
        val backoffTime = startTime + 1000.0 * 2.0.pow(retryAttempt).toDouble()
        return backoffTime.toLong().coerceAtMost(60000L)
    }

    /**
     * The delay is computed before scheduleRetry increments retryAttempt, so the first failure
     * waits 6000 ms.
     */
    internal fun handleAdLoadError(context: Context, adError: Int) {
        when (adError) {
            AdRequest.ERROR_CODE_NETWORK_ERROR, AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                if (DebugLog.isLoggable(Log.DEBUG)) Log.d(
                    TAG,
                    "Ad load failed due to network/internal error, will retry in ${getBackoffTime(5000L)} ms."
                )
                // -1 skips the attempt limit, so network and internal errors keep retrying, with
                // the wait capped at one minute.
                scheduleRetry(context, getBackoffTime(5000L), -1)
            }
            AdRequest.ERROR_CODE_NO_FILL, AdRequest.ERROR_CODE_MEDIATION_NO_FILL -> {
                if (DebugLog.isLoggable(Log.DEBUG)) Log.d(
                    TAG,
                    "Ad load failed due to ${if (adError == AdRequest.ERROR_CODE_NO_FILL) "no fill" else "mediation no fill"}, will retry in ${getBackoffTime(5000L)} ms."
                )
                // Any value other than -1 takes the limited path. The count is incremented before
                // the "< 5" check, so a run of no-fill failures starting at zero gets four
                // retries. Earlier network errors in the same run use up part of that limit.
                scheduleRetry(context, getBackoffTime(5000L), 5)
            }
            else -> {
                if (DebugLog.isLoggable(Log.ERROR)) Log.e(
                    TAG,
                    "Unhandled error code: $adError."
                )
                // Other codes only clear the ad and schedule nothing, so no new ad loads until
                // requestNewInterstitial runs again, for example after a show.
                stopRetry()
            }
        }
    }

    private fun scheduleRetry(context: Context, delayMillis: Long, typeRetry: Int) {
        retryAttempt++
        if (typeRetry == -1 || retryAttempt < 5) {
            Handler(Looper.getMainLooper()).postDelayed(
                Runnable { requestNewInterstitial(context, this) },
                delayMillis
            )
        }
    }

    private fun stopRetry() {
        clearInternalAd()
    }

    /**
     * Construction starts the first load, so an instance begins loading as soon as it is created.
     */
    init {
        requestNewInterstitial(context, this)
    }

    /**
     * Keeps the held ad but swaps its callbacks for ones that only log, plus an empty paid
     * listener. A later dismissal then no longer clears, calls back or reloads through this
     * helper.
     */
    override fun cleanup() {
        interstitialAds?.apply {
            setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "")
                }

                override fun onAdShowedFullScreenContent() {
                    if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "")
                }
            })
            setOnPaidEventListener { }
        }
    }

    override fun isReady(): Boolean {
        return interstitialAds != null
    }

    /**
     * Returns true only when an ad is held and the activity is still reachable.
     * afterFullscreenShow runs only after a dismissal or a failed show, never when this returns
     * false, so the caller must go on by itself in that case.
     */
    override fun show(weakActivity: WeakReference<Activity>, afterFullscreenShow: (() -> Unit)): Boolean {
        var visiblePerformed = false
        if (isReady()) {
            val fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "onAdClicked")
                    TrackerUtils.ad_click_custom(
                        AdsConst.NETWORKS.ADMOB,
                        AdsConst.AD_FORMAT.INTERSTITIAL
                    )
                }

                override fun onAdDismissedFullScreenContent() {
                    if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "onAdDismissedFullScreenContent")
                    clearInternalAd()
                    afterFullscreenShow()
                    // The application context is used because the showing activity may be gone by
                    // the time the ad is dismissed.
                    requestNewInterstitial(MyApplication.getContext(), this@InterstitialAdsHelperAdMob)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "onAdFailedToShowFullScreenContent: $adError")
                    clearInternalAd()
                    TrackerUtils.ad_show_failed(
                        AdsConst.NETWORKS.ADMOB,
                        AdsConst.AD_FORMAT.INTERSTITIAL,
                        adError.message
                    )
                    // A show that failed ends too: the caller goes on and a new ad is requested.
                    afterFullscreenShow()
                    requestNewInterstitial(MyApplication.getContext(), this@InterstitialAdsHelperAdMob)
                }

                override fun onAdImpression() {
                    if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "onAdImpression")
                    TrackerUtils.ad_impression_custom(
                        AdsConst.NETWORKS.ADMOB,
                        AdsConst.AD_FORMAT.INTERSTITIAL
                    )
                }

                override fun onAdShowedFullScreenContent() {
                    if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "onAdShowedFullScreenContent")
                }
            }

            // The safe call re-reads the field, so an ad cleared after the isReady check is simply
            // not shown.
            interstitialAds?.apply {
                fullScreenContentCallback.let { setFullScreenContentCallback(it) }
                // Revenue is tied to this ad instance, captured as this inside apply.
                setOnPaidEventListener { adValue -> reportPaidRevenue(this, adValue) }

                weakActivity.get()?.let {
                    show(it)
                    visiblePerformed = true
                }
            }
        }
        return visiblePerformed
    }
}
