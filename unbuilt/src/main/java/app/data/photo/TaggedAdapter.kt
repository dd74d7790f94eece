/*
 * Implements many unrelated callback interfaces in one class; each method casts target to the
 * single type it expects, such as a text Layout, an MRAID container view or interstitial, an
 * observer relay, a network continuation, a billing proxy activity, an ad loader, a File, an
 * AtomicLong or a lambda. Each instance must receive only the callbacks whose cast matches its
 * target, because a mismatched call throws ClassCastException. MRAID controller events are
 * forwarded to the container's tracker and listener. Interstitial view events update the
 * interstitial's flags and then notify its listener.
 */
package app.data.photo

import adapters.RewardedVideoLoader
import adcore.ErrorEvent
import adcore.LoadMode
import adload.AdKey
import adload.ItemCallback
import adregistry.AdRegistry
import adsource.CachedAd
import adsource.RewardedAdLoader
import adui.BrowserCallback
import adui.CloseStyles
import adui.ViewHelper
import android.text.Layout
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.model.CallbackLambda
import cancel.CancelSlot
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.tasks.OnSuccessListener
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase_Impl
import dbadapters.InsertAdapter
import handle.CancelHandle
import io.sentry.android.replay.util.e
import mediation.RewardedInterstitialLoader
import metrics.Counter
import mraid.AdLoadBundle
import mraid.MraidContainerListener
import mraid.MraidContainerView
import mraid.MraidController
import mraid.MraidControllerListener
import mraid.MraidInterstitialAd
import app.task.MraidLogger
import mraid.OrientationSpec
import mraid.ResizeSpec
import mraid.ScreenMetrics
import mraid.ViewParents
import network.ApiCall
import network.ApiResponse
import network.AwaitContinuation
import network.CallContinuations
import network.ResponseCallback
import observer.CompletionObserver
import org.chromium.net.c_2
import relay.ObserverRelay
import util.GravityUtils
import widget.CloseableLayout
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicLong

/** Shared callback object; [tag] selects which role [target] plays. */
class TaggedAdapter : MraidContainerListener, MraidControllerListener, Counter, ItemCallback,
    OnUserEarnedRewardListener, ResponseCallback, e, OnSuccessListener<Any?>, c_2,
    CompletionObserver, ActivityResultCallback<Any?> {

    /**
     * Fixed at construction; only onUserEarnedReward branches on it, and the tag-only constructor
     * uses it to choose a default target.
     */
    @JvmField
    val tag: Int

    /**
     * Mutable and untyped; every callback casts it, so it must already hold the type that callback
     * expects when the callback fires.
     */
    @JvmField
    var target: Any? = null

    /**
     * Wraps a lambda under tag 16; onSuccess is the callback that invokes it.
     */
    constructor(function: CallbackLambda) {
        tag = 16
        target = function
    }

    /**
     * The new subscription handle replaces whatever is held in the relay's upstream cancel slot.
     */
    override fun onSubscribe(handle: CancelHandle) {
        ((target as ObserverRelay).upstream as CancelSlot).replace(handle)
    }

    /**
     * This method and the other one-letter line-metric overrides read straight from the Layout
     * target that the tag-15 constructor supplies.
     */
    override fun b(line: Int): Int {
        return (target as Layout).getLineTop(line)
    }

    /**
     * Only offset is used; the line argument has no effect on the result.
     */
    override fun c(line: Int, offset: Int): Float {
        return (target as Layout).getPrimaryHorizontal(offset)
    }

    /**
     * Resumes the waiting continuation with the error; onResponse is the matching success path.
     */
    override fun onFailure(call: ApiCall, error: Throwable) {
        CallContinuations.resumeWithError(target as AwaitContinuation, error)
    }

    override fun e(line: Int): Int {
        return (target as Layout).getLineStart(line)
    }

    override fun f(): Int {
        return (target as Layout).lineCount
    }

    // Color of the longest foreground span, forced opaque
    override fun g(): Int? {
        val layout = target as Layout
        // Unstyled text has no spans to inspect, so null is returned.
        if (layout.text !is Spanned) {
            return null
        }
        val spans = (layout.text as Spanned).getSpans(0, layout.text.length, ForegroundColorSpan::class.java)
        // Starting at Int.MIN_VALUE lets the first attached span win. The strict comparison keeps
        // the earlier span when two spans have equal length.
        var longestLength = Int.MIN_VALUE
        var dominantColor: Int? = null
        for (span in spans) {
            val spanStart = (layout.text as Spanned).getSpanStart(span)
            val spanEnd = (layout.text as Spanned).getSpanEnd(span)
            // A span that is not attached to this text reports -1 and is skipped.
            if (spanStart != -1 && spanEnd != -1) {
                val length = spanEnd - spanStart
                if (length > longestLength) {
                    dominantColor = span.foregroundColor
                    longestLength = length
                }
            }
        }
        // The OR sets the alpha byte and leaves RGB unchanged, e.g. 0x00336699 becomes 0xFF336699.
        // If no span is attached, the result is null.
        return if (dominantColor != null) dominantColor or 0xff000000.toInt() else null
    }

    @Throws(FileNotFoundException::class)
    override fun getChannel(): FileChannel {
        return FileInputStream(target as File).channel
    }

    override fun h(line: Int): Int {
        return (target as Layout).getLineVisibleEnd(line)
    }

    override fun i(line: Int): Int {
        return (target as Layout).getEllipsisCount(line)
    }

    /**
     * Adds one to the AtomicLong created by the tag-6 constructor; the previous value is
     * discarded.
     */
    override fun increment() {
        (target as AtomicLong).getAndAdd(1L)
    }

    override fun k(line: Int): Int {
        return (target as Layout).getLineBottom(line)
    }

    /**
     * Sends the billing response code and the result's extras to the activity's receiver when one
     * is set. It then logs if the activity result is not RESULT_OK (-1) or the response code is
     * nonzero, and finishes the activity in every case.
     */
    override fun onActivityResult(output: Any?) {
        val result = output as ActivityResult
        val activity = target as ProxyBillingActivityV2
        val data = result.data
        val responseCode = zze.zzf(data, "ProxyBillingActivityV2").a
        val receiver = activity.f
        // A result with no data intent sends null extras.
        receiver?.send(responseCode, data?.extras)
        if (result.resultCode != -1 || responseCode != 0) {
            zze.zzl(
                "ProxyBillingActivityV2",
                "External offer dialog finished with resultCode: " + result.resultCode +
                    " and billing's responseCode: " + responseCode
            )
        }
        activity.finish()
    }

    /**
     * Puts the loaded ad into the registry map under the request's key, so later lookups by that
     * key find it.
     */
    override fun onAdLoaded() {
        val bundle = target as AdLoadBundle
        (bundle.registry as AdRegistry).adsByKey.put((bundle.request as AdKey).key, bundle.ad as CachedAd)
    }

    override fun onChangeOrientationIntention(controller: MraidController, orientation: OrientationSpec) {
        (target as MraidContainerView).applyOrientation(orientation)
    }

    override fun onClose(view: MraidContainerView) {
        MraidLogger.debug("MraidInterstitial", "ViewListener - onClose")
        val interstitial = target as MraidInterstitialAd
        MraidInterstitialAd.dismissView(interstitial)
        // The closed flag ensures listener notification and auto-destroy happen once even if
        // onClose fires again; dismissView still runs on every call.
        if (!interstitial.closed) {
            interstitial.closed = true
            interstitial.listener?.onClose(interstitial)
            if (interstitial.autoDestroy) {
                interstitial.destroy()
            }
        }
    }

    override fun onCloseIntention(controller: MraidController) {
        (target as MraidContainerView).handleCloseIntention()
    }

    /**
     * Completion and errors go to the relay's downstream observer, while onSubscribe acts on its
     * upstream slot.
     */
    override fun onComplete() {
        ((target as ObserverRelay).downstream as CompletionObserver).onComplete()
    }

    override fun onError(error: Throwable) {
        ((target as ObserverRelay).downstream as CompletionObserver).onError(error)
    }

    /**
     * An interstitial takes no action when its view expands.
     */
    override fun onExpand(view: MraidContainerView) {}

    override fun onExpandIntention(
        controller: MraidController,
        view: WebView,
        orientation: OrientationSpec,
        useCustomClose: Boolean
    ): Boolean {
        val container = target as MraidContainerView
        val expanded = container.expandedView
        // An existing expanded layout is reused only while it is still attached to a parent.
        // Otherwise a fresh CloseableLayout, with the container as its close-click listener, is
        // added to the content parent found from the activity context or the container's own
        // context.
        if (expanded == null || expanded.parent == null) {
            val context = container.findActivityContext()
            val parent = ViewParents.findContentParent(context ?: container.context, container)
            if (parent !is ViewGroup) {
                MraidLogger.error("MraidView", "Can't add resized view because can't find required parent")
                // Returning false reports that the expand did not happen and leaves the WebView
                // where it was.
                return false
            }
            container.expandedView = CloseableLayout(container.context)
            container.expandedView.setCloseClickListener(container)
            parent.addView(container.expandedView)
        }
        // The WebView is detached first because a View can have only one parent, and addView would
        // throw otherwise.
        ViewHelper.removeFromParent(view)
        container.expandedView.addView(view)
        // Close control and orientation are applied only after the WebView sits inside the
        // expanded layout.
        container.updateCloseControl(container.expandedView, useCustomClose)
        container.applyOrientation(orientation)
        return true
    }

    override fun onExpanded(controller: MraidController) {
        val container = target as MraidContainerView
        container.listener?.onExpand(container)
    }

    /**
     * Unlike a load or show failure, expiry leaves the view and the loaded and failed flags
     * untouched and only notifies the listener.
     */
    override fun onExpired(view: MraidContainerView, error: ErrorEvent) {
        MraidLogger.debug("MraidInterstitial", "ViewListener - onExpired (%s)", error)
        val interstitial = target as MraidInterstitialAd
        interstitial.listener?.onExpired(interstitial, error)
    }

    /**
     * Dismisses the view and marks the interstitial failed and not loaded before the listener
     * call, so the listener already sees the updated flags.
     */
    override fun onLoadFailed(view: MraidContainerView, error: ErrorEvent) {
        MraidLogger.debug("MraidInterstitial", "ViewListener - onLoadFailed (%s)", error)
        val interstitial = target as MraidInterstitialAd
        MraidInterstitialAd.dismissView(interstitial)
        interstitial.loaded = false
        interstitial.failed = true
        interstitial.listener?.onLoadFailed(interstitial, error)
    }

    override fun onLoaded(view: MraidContainerView) {
        MraidLogger.debug("MraidInterstitial", "ViewListener - onLoaded")
        val interstitial = target as MraidInterstitialAd
        // The flag is set before the listener call for the same reason.
        interstitial.loaded = true
        interstitial.listener?.onLoaded(interstitial)
    }

    /**
     * This handler and the load-failed and show-failed handlers report to the optional tracker
     * first and then to the optional listener.
     */
    override fun onMraidAdViewExpired(controller: MraidController, error: ErrorEvent) {
        val container = target as MraidContainerView
        container.tracker?.onError(error)
        container.listener?.onExpired(container, error)
    }

    override fun onMraidAdViewLoadFailed(controller: MraidController, error: ErrorEvent) {
        val container = target as MraidContainerView
        container.tracker?.onError(error)
        container.listener?.onLoadFailed(container, error)
    }

    override fun onMraidAdViewPageLoaded(
        controller: MraidController,
        url: String,
        view: WebView,
        useCustomClose: Boolean
    ) {
        val container = target as MraidContainerView
        // The loading indicator is hidden on every finished page load, whatever the load mode.
        container.setLoadingVisible(false)
        // Only fullscreen ad types get their close control updated here.
        if (container.adType.isFullscreen()) {
            container.updateCloseControl(container, useCustomClose)
        }
        container.tracker?.onAdViewReady(view)
        val fullLoad = LoadMode.FullLoad
        // notifyLoaded fires only in full-load mode, only while loadReported is false, and never
        // for the blank data-URL page. For example, a FullLoad container that has not reported
        // notifies when a real ad URL loads but not when the blank page loads.
        if (container.loadMode == fullLoad && !container.loadReported && !url.equals("data:text/html,<html></html>")) {
            container.notifyLoaded()
        }
    }

    override fun onMraidAdViewShowFailed(controller: MraidController, error: ErrorEvent) {
        val container = target as MraidContainerView
        container.tracker?.onError(error)
        container.listener?.onShowFailed(container, error)
    }

    override fun onMraidAdViewShown(controller: MraidController) {
        val container = target as MraidContainerView
        container.tracker?.onAdShown()
        container.listener?.onShown(container)
    }

    /**
     * Calls notifyLoaded without any of the page-load checks above.
     */
    override fun onMraidLoadedIntention(controller: MraidController) {
        (target as MraidContainerView).notifyLoaded()
    }

    override fun onOpenBrowser(view: MraidContainerView, url: String, callback: BrowserCallback) {
        MraidLogger.debug("MraidInterstitial", "ViewListener - onOpenBrowser (%s)", url)
        val interstitial = target as MraidInterstitialAd
        interstitial.listener?.onOpenBrowser(interstitial, url, callback)
    }

    override fun onOpenBrowserIntention(controller: MraidController, url: String) {
        val container = target as MraidContainerView
        // With no listener the click is dropped completely, so no loading indicator is shown and
        // no click is tracked. Otherwise the container itself is passed as the BrowserCallback.
        if (container.listener != null) {
            container.setLoadingVisible(true)
            container.tracker?.onAdClicked()
            container.listener.onOpenBrowser(container, url, container)
        }
    }

    override fun onPlayVideo(view: MraidContainerView, url: String) {
        MraidLogger.debug("MraidInterstitial", "ViewListener - onPlayVideo (%s)", url)
        val interstitial = target as MraidInterstitialAd
        interstitial.listener?.onPlayVideo(interstitial, url)
    }

    override fun onPlayVideoIntention(controller: MraidController, url: String) {
        val container = target as MraidContainerView
        container.listener?.onPlayVideo(container, url)
    }

    override fun onResizeIntention(
        controller: MraidController,
        view: WebView,
        resize: ResizeSpec,
        metrics: ScreenMetrics
    ): Boolean {
        val container = target as MraidContainerView
        val resized = container.resizedView
        // Follows the same reuse-or-create rule as expand, but with its own resizedView.
        if (resized == null || resized.parent == null) {
            val context = container.findActivityContext()
            val parent = ViewParents.findContentParent(context ?: container.context, container)
            if (parent !is ViewGroup) {
                MraidLogger.error("MraidView", "Can't add resized view because can't find required parent")
                return false
            }
            container.resizedView = CloseableLayout(container.context)
            container.resizedView.setCloseClickListener(container)
            parent.addView(container.resizedView)
        }
        ViewHelper.removeFromParent(view)
        container.resizedView.addView(view)
        container.context
        // Close-button placement comes from the resize request. The gravity value is split by the
        // masks, e.g. 0x35 gives a horizontal part of 0x05 and a vertical part of 0x30.
        val closeStyle = CloseStyles.resolve(container.closeStyle)
        // Horizontal and vertical gravity masks
        closeStyle.horizontalGravity = GravityUtils.toGravity(resize.closePosition) and 7
        closeStyle.verticalGravity = GravityUtils.toGravity(resize.closePosition) and 0x70
        container.resizedView.setCloseStyle(closeStyle)
        container.resizedView.updateCloseButton(container.closeDelay, false)
        MraidLogger.debug("MraidView", "setResizedViewSizeAndPosition: %s", resize)
        if (container.resizedView != null) {
            // Sizes and offsets arrive in dp and are converted to pixels against the container's
            // context.
            val width = ViewHelper.dpToPx(container.context, resize.width)
            val height = ViewHelper.dpToPx(container.context, resize.height)
            val offsetX = ViewHelper.dpToPx(container.context, resize.offsetX)
            val offsetY = ViewHelper.dpToPx(container.context, resize.offsetY)
            val params = FrameLayout.LayoutParams(width, height)
            val bounds = metrics.containerRect
            // The view is placed relative to the container's on-screen rect. If the rect's left is
            // 100 and offsetX converts to 20, leftMargin is 120; top is computed the same way.
            val left = bounds.left + offsetX
            val top = bounds.top + offsetY
            params.leftMargin = left
            params.topMargin = top
            container.resizedView.layoutParams = params
        }
        return true
    }

    /**
     * Makes the same flag changes as a load failure, but reports through notifyShowFailed instead
     * of calling the listener directly.
     */
    override fun onShowFailed(view: MraidContainerView, error: ErrorEvent) {
        MraidLogger.debug("MraidInterstitial", "ViewListener - onShowFailed (%s)", error)
        val interstitial = target as MraidInterstitialAd
        MraidInterstitialAd.dismissView(interstitial)
        interstitial.loaded = false
        interstitial.failed = true
        interstitial.notifyShowFailed(error)
    }

    override fun onShown(view: MraidContainerView) {
        MraidLogger.debug("MraidInterstitial", "ViewListener - onShown")
        val interstitial = target as MraidInterstitialAd
        // shown is set before the listener call.
        interstitial.shown.set(true)
        interstitial.listener?.onShown(interstitial)
    }

    /**
     * Passes the success value unchanged to the lambda target.
     */
    override fun onSuccess(value: Any?) {
        (target as CallbackLambda).invoke(value)
    }

    override fun onSyncCustomCloseIntention(controller: MraidController, useCustomClose: Boolean) {
        val container = target as MraidContainerView
        // While closeLocked is set, the request is ignored entirely.
        if (container.closeLocked) {
            return
        }
        // hasCustomClose only ever changes to true here, so a later false request leaves it set,
        // while setCustomClose still receives the latest value.
        if (useCustomClose && !container.hasCustomClose) {
            container.hasCustomClose = true
        }
        container.setCustomClose(useCustomClose)
    }

    override fun onUserEarnedReward(item: RewardItem) {
        // The reward item's contents are ignored; the tag alone chooses the callback: 8 for
        // RewardedAdLoader, 9 for RewardedInterstitialLoader, any other tag for
        // RewardedVideoLoader.
        when (tag) {
            8 -> (target as RewardedAdLoader).callback.onUserEarnedReward()
            9 -> (target as RewardedInterstitialLoader).callback.onUserEarnedReward()
            else -> (target as RewardedVideoLoader).callback.onUserEarnedReward()
        }
    }

    override fun onResponse(call: ApiCall, response: ApiResponse) {
        CallContinuations.resumeWithResponse(target as AwaitContinuation, response)
    }

    /**
     * General form that accepts any target with any tag.
     */
    constructor(target: Any?, tag: Int) {
        this.tag = tag
        this.target = target
    }

    /**
     * Tags 4, 6 and 10 get a fresh SparseArray, AtomicLong or HashMap with initial capacity 3; any
     * other tag leaves target null until it is assigned.
     */
    constructor(tag: Int) {
        this.tag = tag
        when (tag) {
            4 -> target = SparseArray<Any>()
            6 -> target = AtomicLong()
            10 -> target = HashMap<Any, Any>(3)
        }
    }

    /**
     * Uses tag 0 with the database as target.
     */
    constructor(database: DalriDexDatabase_Impl) {
        tag = 0
        target = database
        InsertAdapter(database, 2)
    }

    /**
     * Tag 15; this Layout target backs the line-metric methods and g.
     */
    constructor(layout: Layout) {
        tag = 15
        target = layout
    }
}
