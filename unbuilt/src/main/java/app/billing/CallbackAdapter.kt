/*
 * A single adapter object stands in for many unrelated listener and callback interfaces. Each
 * override casts the stored target to the type its callback needs and forwards the call, so target
 * alone picks the receiver. Where one interface method serves several uses (apply, execute, get,
 * onActivityResult, onPaidEvent), kind picks the branch. Both values are fixed at construction,
 * and a target of the wrong type makes the first cast in the called method throw. submitList is
 * the only member that does work of its own: it logs a set and hands it to a background task.
 */
package app.billing

import android.app.Activity
import android.graphics.Canvas
import android.speech.RecognizerIntent
import android.text.Editable
import android.view.Display
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import app.detail.DetailActivityBase
import app.detail.LogOrigin
import app.files.FileImportPresenter
import app.files.SaveFileCoroutine
import app.util.AppExecutors
import logging.DebugLog
import com.appodeal.ads.adapters.bidonmediation.banner.AdmobBannerImpl
import com.appodeal.ads.adapters.bidonmediation.rewarded.AdmobRewardedImpl
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.OnConsentFormLoadFailureListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.extractor.BinarySearchSeeker
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import com.google.firebase.inappmessaging.internal.ProgramaticContextualTriggers
import com.google.firebase.inappmessaging.internal.TestDeviceHelper
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.internal.firebase.inappmessaging.v1.CampaignProto
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse
import com.sylerel.medical.app.ads.adsnetworks.admob.InterstitialAdsHelperAdMob
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import com.soft24hours.dictionaries.dictionary6.R
import io.bidmachine.BidToken
import io.bidmachine.Executable
import io.bidmachine.protobuf.rendering.Rendering
import io.bidmachine.utils.lazy.LazyValue
import kotlinx.coroutines.launch

/**
 * Create one instance per callback use, with a target whose type matches the method that will be
 * called and, for the shared methods, the kind that selects its branch. A mismatched pair surfaces
 * only when the callback fires, as a cast exception.
 */
class CallbackAdapter(val target: Any?, val kind: Int) : ProgramaticContextualTriggers.Listener,
    Palette.PaletteAsyncListener, ActivityResultCallback<Any?>, OnPaidEventListener,
    OnUserEarnedRewardListener, OnConsentFormLoadFailureListener,
    SynchronizationGuard.CriticalSection<Any?>, BinarySearchSeeker.SeekTimestampConverter,
    VideoFrameReleaseHelper.DisplayHelper.Listener, CanvasCompat.CanvasOperation,
    Continuation<Any?, Any?>, m3.a_2, m3.c_2, m3.b, SuccessContinuation<Any?, Any?>, LazyValue<Any?>,
    Executable {

    /**
     * Returns at once. The repository work runs later on the executor, not on the calling thread.
     */
    fun submitList(list: List<*>) {
        val repository = target as BillingRepository
        // Copying into a HashSet drops duplicates and order: for example, [a, a, b] becomes {a, b}
        // before it is logged and queued.
        val set = HashSet(list)
        DebugLog.log(LogMessage(set, 1))
        AppExecutors.executor().execute(RepositoryTask(repository, set, 0))
    }

    /**
     * The incoming result must be a FetchEligibleCampaignsResponse, or the cast throws before the
     * helper is reached.
     */
    override fun accept(result: Any?) {
        (target as TestDeviceHelper).processCampaignFetch(result as FetchEligibleCampaignsResponse)
    }

    override fun apply(result: Any?): Any? {
        // Kind 18 pairs a TaskCompletionSource target with a Throwable. Every other kind expects a
        // ThickContent target and a Boolean.
        return when (kind) {
            18 -> DisplayCallbacksImpl.h(
                target as TaskCompletionSource<*>,
                result as Throwable
            )
            else -> InAppMessageStreamManager.o(
                target as CampaignProto.ThickContent,
                result as Boolean
            )
        }
    }

    override fun execute(): Any? {
        // Kind 11 loads client metrics from the store. Every other kind treats target as a
        // WorkInitializer.
        return when (kind) {
            11 -> (target as ClientHealthMetricsStore).loadClientMetrics()
            else -> WorkInitializer.a(target as WorkInitializer)
        }
    }

    override fun get(): Any? {
        // Kinds 24, 26, 27 and 28 each need the target type named in their branch. Any other kind
        // falls through to the TaskName branch.
        return when (kind) {
            24 -> io.bidmachine.J_2.a_2.a(
                target as BidToken
            )
            26 -> io.bidmachine.ads.networks.adaptiverendering.g.a(
                target as Rendering.Phase.ViewComponent.Layout.Constraint.Anchor
            )
            27 -> io.bidmachine.ads.networks.adaptiverendering.g.f(target as Rendering.CacheType)
            28 -> io.bidmachine.ads.networks.adaptiverendering.g.h(target as Rendering.Orientation)
            else -> io.bidmachine.ads.networks.adaptiverendering.g.d(
                target as Rendering.Phase.Event.Task.TaskName
            )
        }
    }

    override fun onActivityResult(activityResult: Any?) {
        // Only kind 5 acts, and any other kind drops the result without effect.
        when (kind) {
            5 -> {
                // Because of erasure, this cast checks only that target is a one-argument
                // function, not its parameter or return types.
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(activityResult)
            }
        }
    }

    override fun onConsentFormLoadFailure(error: ConsentManagerError) {
        ConsentManager.a((target as OnConsentFormDismissedListener), error)
    }

    override fun onDefaultDisplayChanged(defaultDisplay: Display?) {
        VideoFrameReleaseHelper.a(target as VideoFrameReleaseHelper, defaultDisplay)
    }

    override fun onEventTrigger(eventName: String) {
        ProgrammaticContextualTriggerFlowableModule.a(target as h3.e, eventName)
    }

    override fun onGenerated(palette: Palette?) {
        // This cast sits outside the try, so a wrong target type is not caught and logged below.
        val activity = target as DetailActivityBase

        try {
            // A null palette throws here and ends in the catch block, so nothing is painted.
            var swatch = palette!!.vibrantSwatch
            // Falls back to the first swatch when there is no vibrant one. For example, three
            // swatches and no vibrant swatch give swatches[0], while an empty list leaves swatch
            // null and skips all colouring.
            if (swatch == null && palette.swatches.size > 0) {
                swatch = palette.swatches[0]
            }
            if (swatch != null) {
                // The safe calls skip any view the activity lacks, but the status bar colour is
                // still set.
                activity.headerView?.setBackgroundColor(swatch.rgb)
                activity.titleView?.setTextColor(swatch.titleTextColor)
                activity.collapsingToolbar?.setContentScrimColor(swatch.rgb)

                activity.window.statusBarColor = swatch.rgb
            }
        } catch (e: Exception) {
            DebugLog.logException("BaseDetailActivity_V2", e, LogOrigin.DETAIL)
        }
    }

    override fun onPaidEvent(value: AdValue) {
        // Kind 7 reports the value for the banner target. Every other kind treats target as an
        // InterstitialAd.
        return when (kind) {
            7 -> AdmobBannerImpl.b(target as AdmobBannerImpl, value)
            else -> InterstitialAdsHelperAdMob.reportPaidRevenue(target as InterstitialAd, value)
        }
    }

    override fun onUserEarnedReward(item: RewardItem) {
        AdmobRewardedImpl.a(target as AdmobRewardedImpl, item)
    }

    override fun run() {
        DisplayCallbacksImpl.i(target as DisplayCallbacksImpl)
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(result: Any?): Task<Any?> {
        return FirebaseRemoteConfig.g((target as FirebaseRemoteConfig), result as Void?) as Task<Any?>
    }

    /**
     * Maps a time in microseconds to a FLAC sample number, which serves as the seek target.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long {
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }

    /**
     * This overload takes an argument and is distinct from the no-argument execute above. The
     * result must be of the failure type the target accepts.
     */
    override fun execute(result: Any?) {
        ((target as io.bidmachine.b0_2).onLoadFromRemoteFailed((result as io.bidmachine.a0_2.a_2)))
    }

    override fun run(canvas: Canvas) {
        MaskableFrameLayout.b((target as MaskableFrameLayout), canvas)
    }

    /**
     * This then overload receives a whole Task, unlike the one above that receives a plain result,
     * so the parameter type decides which one the caller reaches.
     */
    override fun then(task: Task<Any?>): Any? {
        return (SessionReportingCoordinator.b((target as SessionReportingCoordinator), task))
    }
}
