/*
 * Loads, holds and shows one AdMob rewarded ad at a time. The first load starts on construction, a
 * new load follows each dismissal, and failed loads are retried with capped exponential backoff.
 * reloadAds builds the request and posts the load to the main thread. On success, the ad gets the
 * shared full-screen callback and a paid-event listener that reports revenue. Both show variants
 * finish through the swappable onAdDismissed handler, which the full-screen callback fires once
 * and then resets. The suspend variant turns that handler into a RewardStatus.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.appodeal.ads.utils.reflection.AppAccess
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ads.AdsConst
import com.sylerel.medical.app.ads.adsnetworks.base.RewardItem
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.analytics.TrackerUtils

import logging.DebugLog

import com.soft24hours.dictionaries.dictionary6.R

import java.lang.ref.WeakReference

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume
import kotlin.math.pow

class RewardedAdsHelperAdMob(
    context: Context,
    private val unitId: String,
) : RewardedAdsHelper {
    companion object {
        private const val TAG = "RewardedAdsHelperAdMob"

        /**
         * Converts micro-units to a decimal amount, so 2500 micros becomes 0.0025, and reports it
         * with the ad source name. Nothing is sent when no loaded adapter response is present. Any
         * error goes to Crashlytics, and if that also throws, it is logged locally.
         */
        private fun onPaidEvent(
            rewardedAd: RewardedAd,
            adValue: AdValue,
        ) {
            runCatching {
                val valueMicros = adValue.valueMicros
                val valueDouble = valueMicros.toDouble() / 1_000_000
                val currencyCode = adValue.currencyCode
                val adUnitId = rewardedAd.adUnitId
                val adapterResponseInfo = rewardedAd.responseInfo.loadedAdapterResponseInfo
                if (adapterResponseInfo != null) {
                    TrackerUtils.ad_impression_custom_revenue(
                        AdsConst.NETWORKS.ADMOB,
                        adapterResponseInfo.adSourceName,
                        adUnitId,
                        AdsConst.AD_FORMAT.REWARDED,
                        valueDouble,
                        currencyCode,
                    )
                }
            }.onFailure { error ->
                runCatching {
                    FirebaseCrashlytics.getInstance().recordException(error)
                }.onFailure { e ->
                    DebugLog.logException("ExceptionUtils", e) { "Failed to record exception: $error" }
                }
            }
        }
    }

    /**
     * Non-null only between a successful load and the next clearInternalAd; isLoaded depends on
     * this alone.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Shared between load callbacks and posted retries. It is reset to 0 on every successful load
     * and raised once per scheduled retry.
     */
    @Volatile
    private var retryAttempt = 0

    private var rewarded = false

    /** Why the current show failed; empty when the ad was only closed early. */
    private var showFailure = ""
    /**
     * Set by a show call and fired by the full-screen callback. It goes back to a no-op after each
     * firing, so one show cannot resume or notify twice.
     */
    private var onAdDismissed: () -> Unit = {}

    private val fullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                DebugLog.isLoggable(Log.DEBUG)
            }

            override fun onAdDismissedFullScreenContent() {
                DebugLog.isLoggable(Log.DEBUG)
                // The show ends here; closing an ad early gives no reward item, so it ends Failed.
                onAdDismissed()
                // Cleared before reloading so a later callback cannot reach a finished show's
                // handler.
                onAdDismissed = {}
                // The shown ad cannot be shown again, so it is dropped and a fresh one is
                // requested right away.
                reloadAds(context)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                DebugLog.isLoggable(Log.DEBUG)
                // Drops the unusable ad before the handler runs, so isLoaded is false at that
                // point.
                clearInternalAd()
                TrackerUtils.ad_show_failed(AdsConst.NETWORKS.ADMOB, AdsConst.AD_FORMAT.REWARDED, adError.code.toString())
                // A show that failed ends too, with no reward and the failure's message.
                showFailure = context.getString(R.string.rewarded_failed_show)
                onAdDismissed()
                onAdDismissed = {}
                // The show error code goes through the same retry-or-stop mapping used for load
                // failures.
                handleAdLoadError(context, adError.code)
            }
        }

    override val isLoaded: Boolean
        get() = rewardedAd != null

    init {
        reloadAds(context)
    }

    /**
     * Detaches the listeners before dropping the reference, so a discarded ad's callbacks no
     * longer reach this helper.
     */
    private fun clearInternalAd() {
        rewardedAd?.let {
            it.fullScreenContentCallback = null
            it.onPaidEventListener = null
        }
        rewardedAd = null
    }

    /**
     * Uses the attempt count before it is raised. Attempt 0 gives 1000 + 5000 = 6000 ms and
     * attempt 2 gives 4000 + 5000 = 9000 ms. From attempt 6 on (64000 + 5000) the result is capped
     * at 60000 ms.
     */
    private fun getBackoffTime(delayMillis: Long): Long {
        val exponentialDelay = 2.0.pow(retryAttempt) * 1000
        val totalDelay = (exponentialDelay + delayMillis).toLong()
        return totalDelay.coerceAtMost(60000)
    }

    private fun scheduleRetry(
        context: Context,
        delayMillis: Long,
        typeRetry: Int,
    ) {
        // The counter is raised before the check. For typeRetry 5, failures with counts 1 through
        // 4 are rescheduled and the fifth is not, which allows up to four retries. Type -1
        // bypasses the limit.
        retryAttempt++
        if (typeRetry == -1 || retryAttempt < 5) {
            Handler(Looper.getMainLooper()).postDelayed({
                reloadAds(context)
            }, delayMillis)
        }
    }

    private fun stopRetry() {
        clearInternalAd()
    }

    /**
     * Network and internal errors retry with no limit on count. The two no-fill codes retry with
     * the limit. Any other code stops and leaves no ad loaded.
     */
    private fun handleAdLoadError(
        context: Context,
        errorCode: Int,
    ) {
        when (errorCode) {
            AdRequest.ERROR_CODE_NETWORK_ERROR,
            AdRequest.ERROR_CODE_INTERNAL_ERROR,
            -> {
                val delay = getBackoffTime(5000)
                DebugLog.isLoggable(Log.DEBUG)
                scheduleRetry(context, delay, -1)
            }

            AdRequest.ERROR_CODE_MEDIATION_NO_FILL,
            AdRequest.ERROR_CODE_NO_FILL,
            -> {
                val delay = getBackoffTime(5000)
                DebugLog.isLoggable(Log.DEBUG)
                scheduleRetry(context, delay, 5)
            }

            else -> {
                if (DebugLog.isLoggable(Log.ERROR)) {
                    Log.e(TAG, "Unhandled error code: $errorCode.")
                }
                stopRetry()
            }
        }
    }

    private fun loadAd(
        context: Context,
        request: AdRequest,
    ) {
        RewardedAd.load(
            context,
            unitId,
            request,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    DebugLog.isLoggable(Log.DEBUG)
                    // A successful load restarts the backoff sequence from its shortest delay.
                    retryAttempt = 0

                    // Set Server-Side Verification Options
                    val options: ServerSideVerificationOptions =
                        ServerSideVerificationOptions.Builder()
                            .setUserId(StaticData.getUserId())
                            .build()
                    // The current user id is attached so reward verification on the server can
                    // identify the user.
                    ad.setServerSideVerificationOptions(options)

                    ad.fullScreenContentCallback = fullScreenContentCallback
                    ad.onPaidEventListener = OnPaidEventListener { onPaidEvent(ad, it) }
                    // Published last, so isLoaded turns true only after the callbacks are wired.
                    rewardedAd = ad
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    DebugLog.isLoggable(Log.DEBUG)
                    TrackerUtils.ad_failed_to_load(AdsConst.NETWORKS.ADMOB, AdsConst.AD_FORMAT.REWARDED, adError.message)
                    handleAdLoadError(context, adError.code)
                }
            },
        )
        DebugLog.isLoggable(Log.INFO)
    }

    fun reloadAds(context: Context) {
        // Clears the old ad first, so isLoaded reads false until this load completes.
        clearInternalAd()
        val adRequest = AdRequest.Builder()
        // Splits a comma-separated resource and drops trailing empty pieces, so "a,b," gives two
        // keywords and an empty string gives none.
        val keywords =
            Regex(",").split(AppAccess.string(R.string.adsKeywords), 0)
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
        for (keyword in keywords) {
            adRequest.addKeyword(keyword)
        }
        // Adds the npa extra to AdMob's network extras when non-personalized ads are selected.
        if (StaticData.isNonPersonalizedAds()) {
            val extras = Bundle()
            extras.putString("npa", "1")
            adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        val request = adRequest.build()
        // Call loadAd on the main thread
        Handler(Looper.getMainLooper()).post { loadAd(context, request) }
    }

    override fun show(
        weakActivity: WeakReference<Activity>,
        onRewarded: (RewardItem) -> Unit,
        onAdDismissed: () -> Unit,
    ): Boolean {
        // Returns true only when an ad is loaded and the activity is still alive. The reward and
        // dismiss callbacks arrive later.
        var result = false
        rewarded = false
        this.rewardedAd?.let {
            // Stored before showing because the dismissal or failure callback reads this field.
            this.onAdDismissed = onAdDismissed
            val act = weakActivity.get()
            if (act != null) {
                it.show(act) {
                    onRewarded(
                        RewardItem(it.amount, it.type),
                    )
                    rewarded = true
                }
                result = true
            }
        }
        return result
    }

    override suspend fun show(weakActivity: WeakReference<Activity>): RewardedAdsHelper.RewardStatus {
        try {
            this.rewarded = false
            this.showFailure = ""
            this.rewardedAd?.let {
                // Clears any handler left by an earlier callback-style show before installing this
                // call's one.
                onAdDismissed = {}
                return suspendCancellableCoroutine { continuation ->
                    var rewardItem: RewardItem? = null
                    // Dismissal or show failure resumes the coroutine. The result is Success if
                    // the reward listener fired first, otherwise Failed with showFailure, which is
                    // empty for an early close.
                    this.onAdDismissed = {
                        rewardItem?.let { rewardItemNotNull ->
                            continuation.resume(RewardedAdsHelper.RewardStatus.Success(rewardItemNotNull))
                        } ?: continuation.resume(RewardedAdsHelper.RewardStatus.Failed(showFailure))
                    }
                    // On cancellation, the handler is removed so a later dismissal does not resume
                    // a cancelled continuation.
                    continuation.invokeOnCancellation {
                        onAdDismissed = {}
                    }
                    val act = weakActivity.get()
                    if (act != null) {
                        it.show(
                            act,
                            OnUserEarnedRewardListener { reward ->
                                rewardItem = RewardItem(reward.amount, reward.type)
                                rewarded = true
                            },
                        )
                    } else {
                        // A collected activity ends the call at once with an empty failure
                        // message, and nothing is shown.
                        continuation.resume(RewardedAdsHelper.RewardStatus.Failed(""))
                    }
                }
            }
            // Reached only when no ad is loaded.
            return RewardedAdsHelper.RewardStatus.Failed("")
        } finally {
            // Runs on every exit path, including cancellation, so no handler outlives this call.
            onAdDismissed = {}
        }
    }
}
