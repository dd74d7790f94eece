/*
 * Main list activity that, once StaticData is loaded, may connect to the install referrer service,
 * prepares the review helper and loads the main content. It forwards pause, resume and destroy to
 * AdsManager. showStartupDialogs picks at most one startup prompt: a one-time award dialog; else a
 * rate dialog or in-app review, chosen by the premium config and by days since first start or the
 * last rate dialog; else a purchase offer gated by trial, delay and usage counters.
 * launchCancelling keeps one runMainLaunch job alive by cancelling the previous one.
 */
package com.sylerel.medical.app.ui.mainscreen

import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.android.installreferrer.api.InstallReferrerClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.dictionaries.dictionary6.R
import java.util.Calendar.getInstance
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.itemslist.MainActivity
import app.itemslist.handleBannerState
import main.loadMainContent
import main.runMainLaunch
import logging.DebugLog
import rate.RateDialog
import rate.ReviewHelper
import referrer.InstallReferrerListener
import stats.UsageCounters

class ItemsListActivity : MainActivity() {

    companion object {
        private const val DEFAULT_MODE = 0

        /**
         * An extension on the activity, so it uses the activity as context and fragment manager.
         * Mode 0 leads to the purchase offer, 1 shows RateDialog and 2 starts the in-app review
         * flow.
         */
        suspend fun ItemsListActivity.showStartupDialogs() {
            DebugLog.d<ItemsListActivity>(3)
            // Nothing is shown on an activity that is finishing or already destroyed.
            if (isFinishing || isDestroyed) return
            val fragmentManager = supportFragmentManager

            var mode: Int = DEFAULT_MODE

            when {
                // The flag is cleared before showing, so the award dialog appears only once, and
                // the return skips every other prompt on that start.
                PreferencesHelper.needShowFirstAwardDialog && !PreferencesHelper.isAdsDisabled(this) -> {
                    PreferencesHelper.needShowFirstAwardDialog = false
                    io.sentry.config.AwardDescriptionLauncher.show(fragmentManager)
                    return
                }
                // With the new premium config, only the in-app review (mode 2) can be chosen. It
                // is chosen right away when no rate dialog time is stored, without saving one
                // here, or once daysWaitBayDialog whole days have passed since the stored time,
                // after which saveRateDialogShown is called.
                com.appodeal.ads.utils.reflection.AppAccess.app().premiumConfig.useNewCorePremiumConfig -> {
                    if (StaticData.isDialogsAllowed()) {
                        if (StaticData.lastRateDialogTime() != 0L) {
                            val cal = getInstance()
                            cal.setTimeInMillis(StaticData.lastRateDialogTime())
                            val nowCal = getInstance()
                            // Whole days since the dialog was shown.
                            val delta = ((nowCal.timeInMillis - cal.timeInMillis) / 86400000L).toInt()
                            val config = com.appodeal.ads.utils.reflection.AppAccess.app().premiumConfig
                            // For example, a dialog shown 3.9 days ago gives delta 3, so with
                            // daysWaitBayDialog 4 nothing is shown yet.
                            if (delta >= config.daysWaitBayDialog) {
                                mode = 2
                                StaticData.saveRateDialogShown(this)
                            }
                        } else mode = 2
                    }
                }
                else -> {
                    // A rateState of 1 leaves mode 0. State 0 counts days from the first start,
                    // and any other state counts from the last rate dialog time.
                    if (StaticData.isDialogsAllowed() && StaticData.rateState() != 1) {
                        if (StaticData.rateState() == 0) {
                            val cal = getInstance()
                            cal.setTimeInMillis(StaticData.firstStartTime())
                            val nowCal = getInstance()
                            val delta = ((nowCal.timeInMillis - cal.timeInMillis) / 86400000L).toInt()
                            val config = com.appodeal.ads.utils.reflection.AppAccess.app().premiumConfig
                            // The start count must be strictly greater than minRunCount, so a
                            // minimum of 5 needs a sixth start, and the day wait must also be met.
                            if (StaticData.startCount() > config.minRunCount) {
                                if (delta >= config.daysWaitFirstRate) {
                                    mode = 1
                                    StaticData.saveRateDialogShown(this)
                                }
                            }
                        } else {
                            val cal = getInstance()
                            cal.setTimeInMillis(StaticData.lastRateDialogTime())
                            val nowCal = getInstance()
                            val delta = ((nowCal.timeInMillis - cal.timeInMillis) / 86400000L).toInt()
                            val config = com.appodeal.ads.utils.reflection.AppAccess.app().premiumConfig
                            // Repeat rate dialogs wait daysWaitBayDialog days, the same setting
                            // used for the review flow above.
                            if (delta >= config.daysWaitBayDialog) {
                                mode = 1
                                StaticData.saveRateDialogShown(this)
                            }
                        }
                    }
                }
            }

            when (mode) {
                1 -> RateDialog().show(fragmentManager, "dlgRate")
                2 -> {
                    // The review flow runs only when both the cached review info and the review
                    // manager are present; otherwise mode 2 shows nothing.
                    ReviewHelper.reviewInfo?.takeIf { ReviewHelper.reviewManager != null }?.let {
                        // runCatching catches only failures thrown while starting the flow. They
                        // are logged and sent to Crashlytics, and an error while reporting is
                        // itself caught and logged so it cannot escape.
                        runCatching {
                            ReviewHelper.reviewManager!!.launchReviewFlow(this, it)
                                .addOnCompleteListener(io.sentry.android.core.ReviewCompleteListener(5))
                        }.onFailure { throwable ->
                            DebugLog.e("RateWorker", throwable) { "failed launchReviewFlow" }
                            try {
                                if (!TextUtils.isEmpty("RateWorker failed launchReviewFlow")) {
                                    FirebaseCrashlytics.getInstance().log("RateWorker failed launchReviewFlow")
                                }
                                FirebaseCrashlytics.getInstance().recordException(throwable)
                            } catch (e: Throwable) {
                                DebugLog.e("ExceptionUtils", e) { "RateWorker failed launchReviewFlow $throwable" }
                            }
                        }
                    }
                }
                else -> {
                    // Users with ads disabled are never offered the purchase.
                    if (PreferencesHelper.isAdsDisabled(this)) return
                    if (StaticData.isDialogsAllowed()) {
                        val cal = getInstance()
                        val config = com.appodeal.ads.utils.reflection.AppAccess.app().premiumConfig
                        // The do-while(false) block runs once, and each labelled break skips the
                        // offer. It opens only when the trial since UsageCounters.periodStart is
                        // over, proposeBuyAdsDelay days have passed since the first start, and
                        // eventCount has reached proposeBuyAdditionalDivider. Multiplying by the
                        // Long 86400000L keeps the sums in Long, with no Int overflow. For
                        // example, trialPeriodDays 3 with periodStart two days ago stops at the
                        // first test.
                        compareFreeMS@ do {
                            if (cal.timeInMillis < UsageCounters.periodStart + config.trialPeriodDays * 86400000L) {
                                break@compareFreeMS
                            }
                            if (cal.timeInMillis < StaticData.firstStartTime() + config.proposeBuyAdsDelay * 86400000L) {
                                break@compareFreeMS
                            }
                            if (UsageCounters.eventCount < config.proposeBuyAdditionalDivider) {
                                break@compareFreeMS
                            }
                            PremiumBayActivity.start(R.string.BuyEventStartFromMenu, this@showStartupDialogs)
                        } while (false)
                    }
                }
            }
        }
    }

    var mainContentJob: Job? = null
    /**
     * The hash code tells apart log lines from different instances of this activity.
     */
    val logTag: String = "ItemsListActivity " + hashCode()
    /**
     * Initialized in onCreate only when an install referrer is needed, so reading it otherwise
     * throws UninitializedPropertyAccessException.
     */
    lateinit var referrerClient: InstallReferrerClient

    /**
     * Registration happens during construction because the Activity Result API requires callers to
     * register before the activity is started.
     */
    init {
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            io.bidmachine.displays.NotificationPermissionCallback(this, 12)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        DebugLog.d<ItemsListActivity>(3)
        super.onCreate(savedInstanceState)
        // Without loaded static data, the referrer, review preparation and content loading are all
        // skipped.
        if (!StaticData.isLoaded) return

        if (StaticData.needInstallReferrer()) {
            DebugLog.d<ItemsListActivity>(3)
            referrerClient = InstallReferrerClient.newBuilder(this).build()
            // The connection result arrives asynchronously in the listener.
            referrerClient.startConnection(InstallReferrerListener(this, 15))
        }

        ReviewHelper.prepare(this)
        lifecycleScope.launch { loadMainContent() }
    }

    var pendingJob: Job? = null

    /** Applies a banner state; BannerStateCollector runs it as pendingJob. */
    suspend fun updateBannerState(state: AdsManager.StateAdsBanner) {
        handleBannerState(this, state)
    }

    /**
     * The running main-content job is cancelled before the next block starts, so only the latest
     * block passed here keeps running.
     */
    fun launchCancelling(block: () -> Unit) {
        mainContentJob?.cancel()
        mainContentJob = lifecycleScope.launch { runMainLaunch(block) }
    }

    override fun onDestroy() {
        DebugLog.d<ItemsListActivity>(3)
        super.onDestroy()
        AdsManager.adsManagerInstance.destroy(this)
    }

    override fun onPause() {
        DebugLog.d<ItemsListActivity>(3)
        // Ads are paused before the base class pauses, while onResume and onDestroy call the ads
        // manager after the base call.
        AdsManager.adsManagerInstance.pause(this)
        super.onPause()
    }

    override fun onPostResume() {
        DebugLog.d<ItemsListActivity>(3)
        super.onPostResume()
    }

    override fun onResume() {
        DebugLog.d<ItemsListActivity>(3)
        super.onResume()
        AdsManager.adsManagerInstance.resume(this)
    }

    override fun onStart() {
        DebugLog.d<ItemsListActivity>(3)
        super.onStart()
    }

    override fun onStop() {
        DebugLog.d<ItemsListActivity>(3)
        super.onStop()
    }
}
