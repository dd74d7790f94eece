/*
 * Wraps one AdMob AdView as a banner helper that sizes itself to the activity and fills the given
 * container. The constructor creates and sizes the view, wires its listener for tracking and
 * failure handling, hides a sponsored label beside the container and attaches the view; show()
 * then loads a bottom collapsible banner and starts revenue tracking. Each load failure is
 * classified as Retry or Fatal and passed to createEventShowCrossPromo. pause() and resume()
 * forward to the view, and destroy() releases it and clears the field, after which the
 * null-guarded calls do nothing.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR
import com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST
import com.google.android.gms.ads.AdRequest.ERROR_CODE_MEDIATION_NO_FILL
import com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR
import com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ads.AdsConst.AD_FORMAT
import com.sylerel.medical.app.ads.AdsConst.AdsFailedHandling
import com.sylerel.medical.app.ads.AdsConst.NETWORKS
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import logging.DebugLog

class AdsBannerAdMobHelper(
    activity: Activity,
    private val parentFrameAds: ViewGroup,
    unitId: String,
    createEventShowCrossPromo: (AdsFailedHandling) -> Unit
) : AdsBannerBaseHelper {
    /**
     * Built from the application context rather than the activity; stays non-null until destroy()
     * sets it to null.
     */
    private var adView: AdView? = AdView(activity.applicationContext)

    companion object {
        private const val TAG = "AdsBannerAdMobHelper"

        // Reports revenue only when the loaded adapter's response info is present; otherwise
        // nothing is sent. Any throwable is logged and recorded here, so it never escapes into the
        // SDK's paid-event callback.
        private fun trackPaidEvent(adView: AdView, adValue: AdValue) {
            try {
                // Converts micros to whole currency units, e.g. valueMicros 2500 gives 2500 /
                // 1000000 = 0.0025.
                val valueUsd = adValue.valueMicros.toDouble() / 1000000
                val currency = adValue.currencyCode
                val adUnitId = adView.adUnitId
                adView.responseInfo?.loadedAdapterResponseInfo?.let { adapterResponseInfo ->
                    TrackerUtils.ad_impression_custom_revenue(
                        network = NETWORKS.ADMOB,
                        adSourceName = adapterResponseInfo.adSourceName,
                        adUnit = adUnitId,
                        adType = AD_FORMAT.BANNER,
                        valueUsd = valueUsd,
                        currency = currency
                    )
                }
            } catch (e: Throwable) {
                DebugLog.e(TAG, e) { "OnPaidEventListener" }
                // Report the failure to Crashlytics; reporting itself must never crash.
                try {
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (e1: Throwable) {
                    DebugLog.e("ExceptionUtils", e1) { "Can't record exception: $e" }
                }
            }
        }
    }

    init {
        // The field was just assigned, so this block always runs during construction; the lambda
        // parameter shadows the field.
        adView?.let { adView: AdView ->
            val adSize = com.sylerel.medical.app.ads.adsnetworks.base.Utils.getAdSize(activity)
            adView.setAdSize(adSize)

            // One pixel height feeds both the layout params and the container's minimum height, so
            // the ad's space is reserved before anything loads.
            val height = adSize.getHeightInPixels(activity)

            // Set the ad unit ID.
            adView.adUnitId = unitId

            adView.adListener = object : AdListener() {
                override fun onAdClicked() {
                    TrackerUtils.ad_click_custom(NETWORKS.ADMOB, AD_FORMAT.BANNER)
                }

                // Runs once per failed load: logs the code, tracks it as a string, maps it to a
                // handling value and passes that to the callback.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    if (DebugLog.isLoggable(Log.DEBUG)) {
                        Log.d(TAG, "Error code: ${adError.getCode()}")
                    }
                    TrackerUtils.ad_failed_to_load(NETWORKS.ADMOB, AD_FORMAT.BANNER,
                        adError.code.toString()
                    )
                    // Internal error, no fill, mediation no fill and network error give Retry; an
                    // invalid request gives Fatal.
                    val handling = when (adError.code) {
                        // An internal error occurred within AdMob Mobile Ads SDK.
                        ERROR_CODE_INTERNAL_ERROR -> {
                            if (DebugLog.isLoggable(Log.DEBUG)) {
                                Log.d(TAG, "Need to retry.")
                            }
                            AdsFailedHandling.Retry
                        }
                        // Unable to get an ad from the ad server.
                        ERROR_CODE_NO_FILL -> {
                            if (DebugLog.isLoggable(Log.DEBUG)) {
                                Log.d(TAG, "Need to retry.")
                            }
                            AdsFailedHandling.Retry
                        }
                        // The mediation adapter did not fill the ad request.
                        ERROR_CODE_MEDIATION_NO_FILL -> {
                            if (DebugLog.isLoggable(Log.DEBUG)) {
                                Log.d(TAG, "Need to retry.")
                            }
                            AdsFailedHandling.Retry
                        }
                        // Invalid ad request.
                        ERROR_CODE_INVALID_REQUEST -> {
                            if (DebugLog.isLoggable(Log.DEBUG)) {
                                Log.d(TAG, "Not fatal but won't try again for such ads.")
                            }
                            AdsFailedHandling.Fatal
                        }
                        // The ad request failed due to network connectivity.
                        ERROR_CODE_NETWORK_ERROR -> {
                            if (DebugLog.isLoggable(Log.DEBUG)) {
                                Log.d(TAG, "Need to retry.")
                            }
                            AdsFailedHandling.Retry
                        }
                        else -> {
                            if (DebugLog.isLoggable(Log.ERROR)) {
                                Log.e(TAG, "Unhandled error code: $adError.")
                            }
                            AdsFailedHandling.Fatal
                        }
                    }
                    createEventShowCrossPromo(handling)
                }

                override fun onAdImpression() {
                    TrackerUtils.ad_impression_custom(NETWORKS.ADMOB, AD_FORMAT.BANNER)
                }

                // Only logs whether the loaded banner is collapsible; nothing else depends on a
                // successful load.
                override fun onAdLoaded() {
                    if (DebugLog.isLoggable(Log.INFO)) {
                        Log.i(TAG, "Is collapsible:  ${adView.isCollapsible}.")
                    }
                }
            }

            // The label is looked up in the container's parent, not the container itself; if that
            // parent is not a ViewGroup or has no such view, nothing changes. INVISIBLE keeps the
            // label's space in the layout.
            parentFrameAds.parent?.let { tmp ->
                (tmp as? ViewGroup)?.let { parentView ->
                    parentView.findViewById<View>(R.id.sponsoredText)?.visibility = View.INVISIBLE
                } // Hide the sponsored label.
            }

            // Set layout parameters for the ad view.
            val lp: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
                // Should extend horizontal bounds of the parent view to avoid display banner ad partially.
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            // Keeps the container at least one banner tall even while the ad view is still empty.
            parentFrameAds.minimumHeight = height

            // Attach the ad view to the given layout.
            this.adView?.let { adView: View ->

                if (adView.getParent() != null) {
                    (adView.getParent() as? ViewGroup?)?.removeView(adView)
                }

                // Attach the ad.
                parentFrameAds.addView(adView, lp)
            }
        }
    }

    /**
     * removeAllViews clears every child of the container, not only the ad. An empty listener and
     * empty paid-event listener replace the real ones before the SDK destroy, so late callbacks
     * reach neither tracking nor the cross-promo callback. A second call only sets the field to
     * null again.
     */
    override fun destroy() {
        adView?.let { adView ->
            parentFrameAds.removeAllViews()
            adView.run {
                adListener = object : AdListener() {}
                setOnPaidEventListener { }
                destroy()
            }
        }
        adView = null
    }

    override fun pause() {
        adView?.pause()
    }

    /**
     * Removes the view from the container passed in, which may differ from the one given at
     * construction; the parameter shadows the property.
     */
    override fun removeFromParent(parentFrameAds: ViewGroup) {
        parentFrameAds.removeView(adView)
    }

    override fun resume() {
        adView?.resume()
    }

    /**
     * Empty; this helper has no start work.
     */
    override fun start() {
    }

    /**
     * Empty; this helper has no stop work.
     */
    override fun stop() {
    }

    /**
     * Each call builds a fresh request and loads it into the same view; once destroy() has run,
     * the request is built but nothing is loaded.
     */
    override suspend fun show(activity: Activity) {
        // Create an ad request to load the ad.
        var adRequestBuilder: AdRequest.Builder = AdRequest.Builder()

        // Request a collapsible banner anchored at the bottom.
        val extras = Bundle()
        extras.putString("collapsible", "bottom")
        // The builder returned here is kept, so the extras bundle is part of the built request.
        adRequestBuilder = adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        val adRequest: AdRequest = adRequestBuilder.build()

        adView?.let { adView ->
            adView.loadAd(adRequest)
            // Registered after loadAd on every show(), replacing any earlier paid-event listener
            // on this view.
            adView.setOnPaidEventListener { adValue ->
                trackPaidEvent(adView, adValue)
            }
        }
    }

}
