/*
 * Routes callbacks from many libraries through one class. Each instance pairs a target receiver
 * with a kind number. The listener interface a caller uses decides which method runs, and kind
 * picks the branch only inside methods that serve more than one use: onActivityResult,
 * onPaidEvent, accept, execute(), get and apply. Nearly every method casts target, and its
 * argument if any, to the type that use expects and hands them on, mostly to a static helper. An
 * instance built with a target that does not match its kind fails with ClassCastException on its
 * first call. Instances keep no mutable state of their own.
 */
package app.billing

import android.app.Activity
import android.graphics.Canvas
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCallerKt
import androidx.arch.core.util.Function
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI

import app.billing.CallbackAdapter
import app.fileimport.FileImportPresenter
import app.fileimport.FileLoadTask
import app.functions.ActionCallback
import app.functions.ConsumerCallback
import app.functions.FunctionCallback
import app.purchaseresult.PurchaseResult
import logging.DebugLog
import app.util.MainThreadPoster

import com.android.billingclient.api.SkuDetails
import com.applovin.impl.tl
import com.appodeal.ads.adapters.admob.rewarded_video.UnifiedAdmobRewarded
import com.appodeal.ads.adapters.bidon.`BidonNetwork$a`
import com.appodeal.ads.adapters.bidonmediation.interstitial.AdmobInterstitialImpl
import com.appodeal.ads.adapters.bidonmediation.interstitial.`AdmobInterstitialImpl$load$requestListener$1`
import com.appodeal.ads.adapters.bidonmediation.rewarded.AdmobRewardedImpl
import com.appodeal.ads.adapters.bidonmediation.rewarded.`AdmobRewardedImpl$load$requestListener$1`
import com.appodeal.ads.regulator.q_2
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.OnConsentFormDismissedListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.inappmessaging.internal.AnalyticsEventsManager
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import com.google.firebase.inappmessaging.internal.RateLimiterClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.internal.firebase.inappmessaging.v1.CampaignProto
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse
import com.sylerel.medical.app.ads.adsnetworks.admob.AdsBannerAdMobHelper
import com.sylerel.medical.app.ads.adsnetworks.admob.`RewardedAdsHelperAdMob$reloadAds$1$1`
import com.soft24hours.dictionaries.dictionary6.R

import io.bidmachine.BidMachine
import io.bidmachine.BidToken
import io.bidmachine.Executable
import io.bidmachine.J_2
import io.bidmachine.media3.extractor.BinarySearchSeeker
import io.bidmachine.media3.extractor.FlacStreamMetadata
import io.bidmachine.protobuf.RequestTokenPayload
import io.bidmachine.protobuf.rendering.Rendering
import io.bidmachine.protobuf.sdk.Device
import io.bidmachine.utils.lazy.LazyValue

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

import org.bidon.sdk.config.InitializationCallback

// Single callback object whose behaviour is chosen by [kind]; [target] is the wrapped receiver.
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : BinarySearchSeeker.SeekTimestampConverter,
    OnSuccessListener<Any?>,
    ActivityResultCallback<Any?>,
    NavigationBarView.OnItemSelectedListener,
    Function<Any?, Any?>,
    com.applovin.impl.sdk.c_2.b,
    OnUserEarnedRewardListener,
    InitializationCallback,
    OnPaidEventListener,
    OnConsentFormDismissedListener,
    SynchronizationGuard.CriticalSection<Any?>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    AccessibilityViewCommand,
    CanvasCompat.CanvasOperation,
    ActionCallback,
    ConsumerCallback<Any?>,
    FunctionCallback<Any?, Any?>,
    Continuation<Any?, Any?>,
    LazyValue<Any?>,
    Executable<Any?> {

    /**
     * kind is not consulted here; target must be a CallbackAdapter, and it receives the task
     * result unchanged.
     */
    override fun onSuccess(result: Any?) {
        (target as CallbackAdapter).invoke(result)
    }
    /**
     * The result arrives untyped because the class implements ActivityResultCallback<Any?>. Only
     * kind 3 treats it as an ActivityResult; every other kind forwards it, with target cast to a
     * one-argument function.
     */
    override fun onActivityResult(result: Any?) {
        when (kind) {
            3 -> {
                val activityResult = result as ActivityResult
                val presenter = target as FileImportPresenter
                // Any result code other than RESULT_OK, such as a cancelled picker, ends the
                // callback silently: no prepareLoad and no error message.
                if (Activity.RESULT_OK == activityResult.resultCode) {
                    // prepareLoad runs before the URI is checked, so it also runs when the error
                    // branch below is taken.
                    presenter.prepareLoad()
                    // Both a missing Intent and an Intent without a URI give null here and take
                    // the error branch.
                    val uri = activityResult.data?.data
                    if (uri != null) {
                        // The earlier job is cancelled before the reference is replaced, so at
                        // most one load started from this callback runs at a time. The new job
                        // lives in the presenter's lifecycleScope, which cancels it when that
                        // lifecycle is destroyed.
                        presenter.loadJob?.cancel()
                        presenter.loadJob = presenter.lifecycleScope.launch(start = CoroutineStart.DEFAULT, block = FileLoadTask(presenter, uri, null))
                    }
                    else {
                        // The error text comes from the presenter's resources and goes through the
                        // same showError path as other failures.
                        val message = presenter.getString(R.string.file_not_selected_for_load)
                        presenter.showError(message)
                    }
                }
            }
            else -> ActivityResultCallerKt.a(target as (Any?) -> Unit, result)
        }
    }
    /**
     * kind is ignored. The Boolean from the navigation helper goes straight back to the bar, which
     * uses it to decide whether to show the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val controls = target as NavController
        return NavigationUI.e(controls, item)
    }
    /**
     * Only 10, 11 and 23 are matched explicitly. Any other kind falls to the rewarded-ad helper,
     * so target must then be a RewardedAd.
     */
    override fun onPaidEvent(adValue: AdValue) {
        when (kind) {
            10 -> `AdmobInterstitialImpl$load$requestListener$1`.b(target as AdmobInterstitialImpl, adValue)
            11 -> `AdmobRewardedImpl$load$requestListener$1`.b(target as AdmobRewardedImpl, adValue)
            23 -> AdsBannerAdMobHelper.handlePaidEvent(target as AdView, adValue)
            else -> `RewardedAdsHelperAdMob$reloadAds$1$1`.handlePaidEvent(target as RewardedAd, adValue)
        }
    }
    /**
     * Both outcomes end in the same a call on target; only the value passed differs.
     */
    override fun onConsentFormDismissed(error: ConsentManagerError?) {
        val regulator = target as q_2
        // A null error selects the fixed a_2.a value; a non-null error is first wrapped in a new
        // c_2.
        if (error == null) {
            regulator.a(com.appodeal.ads.regulator.a_2.a)
        } else {
            regulator.a(com.appodeal.ads.regulator.c_2(error))
        }
    }
    /**
     * Not part of any interface, so callers must reach it directly; target must be a
     * BillingRepository. Response code 0 is the billing library's OK code. For example, a list
     * holding three SkuDetails posts three SkuPurchaseTask runnables to the main-thread executor,
     * in list order. A null or empty list with code 0 does nothing and logs nothing.
     */
    fun onSkuDetailsLoaded(result: PurchaseResult, skuDetailsList: ArrayList<*>?) {
        val billingResult = target as BillingRepository
        val responseCode = result.responseCode
        if (responseCode == 0) {
            if (skuDetailsList != null) {
                if (skuDetailsList.size > 0) {
                    for (skuDetails in skuDetailsList) {
                        // Each element is cast to SkuDetails. A foreign element throws partway
                        // through the loop, after the earlier tasks have already been posted.
                        MainThreadPoster.executor().execute(SkuPurchaseTask(billingResult, skuDetails as SkuDetails, 1))
                    }
                }
            }
        } else {
            // Any non-zero code is only logged under the BillingRepository tag, with the message
            // supplied from the result; no task is posted.
            DebugLog.logMessage("BillingRepository", PurchaseResultSupplier(result, 1))
        }
    }
    /**
     * kind is ignored; the event and target go together to the static d helper.
     */
    override fun a(event: com.applovin.impl.sdk.c_2.a_2) {
        val sdkTarget = target as com.applovin.impl.sdk.d
        com.applovin.impl.sdk.d.d(sdkTarget, event)
    }
    /**
     * This is the one-argument execute; the argument-free execute() below serves a different
     * interface. The Device.Builder argument is stored into the target request-token builder,
     * which changes that builder in place.
     */
    override fun execute(argument: Any?) {
        val builder = argument as Device.Builder
        val requestTokenPayloadBuilder = target as RequestTokenPayload.Builder
        requestTokenPayloadBuilder.setDeviceData(builder)
    }
    /**
     * Initialization completion simply invokes target; any initialization outcome is not looked at
     * here.
     */
    override fun onFinished() {
        val operation = target as `BidonNetwork$a`
        operation.invoke()
    }
    /**
     * This is the canvas operation. The argument-free run() further down is the Runnable entry
     * point.
     */
    override fun run(canvas: Canvas) {
        val navigationView = target as NavigationView
        NavigationView.a(navigationView, canvas)
    }
    /**
     * Converts a seek time given in microseconds into the stream's sample-number units, which the
     * binary-search seeker then compares.
     */
    override fun timeUsToTargetTime(argument: Long): Long {
        val flacStreamMetadata = target as FlacStreamMetadata
        return flacStreamMetadata.getSampleNumber(argument)
    }
    /**
     * kind 19 hands a campaigns response to the analytics manager; every other kind treats the
     * argument as a Throwable for the rate limiter.
     */
    override fun accept(argument: Any?) {
        when (kind) {
            19 -> {
                // This bare cast smart-casts target, so the next line assigns it without a second
                // cast; a wrong type throws here.
                target as AnalyticsEventsManager
                val manager: AnalyticsEventsManager = target
                val response = argument as FetchEligibleCampaignsResponse
                manager.updateContextualTriggers(response)
            }
            else -> {
                target as RateLimiterClient
                val client: RateLimiterClient = target
                val throwable = argument as Throwable
                RateLimiterClient.c(client, throwable)
            }
        }
    }
    /**
     * kind 13 returns whatever cleanUp on the event store returns. Any other kind runs the
     * uploader's helper as the guarded section.
     */
    override fun execute(): Any? {
        if (kind == 13) {
            target as EventStore
            return target.cleanUp()
        } else {
            return Uploader.c(target as Uploader)
        }
    }
    /**
     * Each kind computes the lazy value from a different target type; for kind 25 target is a
     * boxed Boolean.
     */
    override fun get(): Any? {
        return when (kind) {
            25 -> BidMachine.g(target as Boolean)
            26 -> J_2.c(target as BidToken)
            28 -> io.bidmachine.ads.networks.adaptiverendering.g.j(target as Rendering.Phase.Event.EventName)
            else -> io.bidmachine.ads.networks.adaptiverendering.g.g(target as Rendering.CacheType)
        }
    }
    /**
     * The factory in target builds the selection from the given definition, and the result goes
     * straight back to the caller.
     */
    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection {
        val factory = target as RandomTrackSelection.Factory
        return RandomTrackSelection.Factory.a(factory, definition)
    }
    /**
     * kind is ignored; running this hands target to the static g helper of DisplayCallbacksImpl.
     */
    override fun run() {
        val implementation = target as DisplayCallbacksImpl
        DisplayCallbacksImpl.g(implementation)
    }
    /**
     * The helper's Boolean goes back to the accessibility framework as whether the command was
     * performed.
     */
    override fun perform(view: View?, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val dragHandleView = target as BottomSheetDragHandleView
        return BottomSheetDragHandleView.a(dragHandleView, view, arguments)
    }
    /**
     * target holds a task captured when this object was built; it is passed together with the task
     * that just completed.
     */
    override fun then(task: Task<Any?>): Any? {
        val sourceTask = target as Task<*>
        return FirebaseRemoteConfig.d(sourceTask, task)
    }
    /**
     * kind 6 combines an ad with the argument; any other kind maps a campaign through the in-app
     * message stream manager.
     */
    override fun apply(argument: Any?): Any? {
        return when (kind) {
            6 -> {
                val ad = target as com.applovin.impl.sdk.ad.e
                val value = argument as tl
                com.applovin.impl.sdk.ad.b.V(ad, value)
            }
            else -> {
                // The same smart-cast pattern as in accept: a wrong target type throws at this
                // line.
                target as InAppMessageStreamManager
                val manager: InAppMessageStreamManager = target
                val campaign = argument as CampaignProto.ThickContent
                InAppMessageStreamManager.c(manager, campaign)
            }
        }
    }
    /**
     * The reward item is forwarded unchanged to the unified rewarded callback held in target.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        val callback = target as UnifiedRewardedCallback
        UnifiedAdmobRewarded.g(callback, rewardItem)
    }
}
