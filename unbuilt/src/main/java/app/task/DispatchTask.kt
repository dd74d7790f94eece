/*
 * Many unrelated deferred actions are bundled into one Runnable: the kind fixed at construction
 * picks a branch in run, and target is cast to whatever type that branch expects. A target of the
 * wrong type or a null target therefore fails at the cast. Several branches post this same
 * instance again (the countdown ticks), so one object drives a repeating loop until its stop
 * condition is met. Other branches finish work for transport channels, search modes, dialogs,
 * sockets, text links and a queue of favorite actions.
 */
package app.task

import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import app.actions.FavoriteToggleAction
import app.actions.QueuedAction
import app.ads.AdLog
import app.ads.CountdownTicker
import app.ads.ProgressOverlay
import app.ads.VisibilityTracker
import app.awards2.AwardDescriptionDialog
import app.completion.CompletionCallback
import app.core.ViewsTracker
import app.countdown.CountdownView
import app.dialog.LinkTouchHandler
import app.favorites.ToggleRequest
import app.http.AsyncSink
import app.http.PreviewDismissListener
import app.load.LoadCallback
import app.rpc.ConnectivityState
import app.rpc.Metadata
import app.holder.ServiceHolder
import app.holder.Status
import app.startup.InitCallback
import app.state.StateUpdater
import app.transport.WelnoLinHolder
import app.transport.ChannelImpl
import app.transport.ChannelShutdownHook
import app.transport.ChannelTask
import app.qa.CitationViewHolder
import app.splash.ConsentInitializer
import app.transport.ErrorEvent
import app.transport.ErrorState
import app.data.photo.FlowCallback
import app.transport.FulltextOnlySearchMode
import app.transport.Rescheduler
import app.transport.RpcProgress
import app.transport.SearchLaunchBlock
import app.transport.SubmitReportCoroutine
import app.transport.SuccessState
import app.transport.TransportRunnable
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit

/** Runnable that performs one of several actions on [target], selected by [kind]. */
class DispatchTask(@JvmField var target: Any?, @JvmField val kind: Int) : Runnable {
    /**
     * The target stays null here. It must be assigned a ServiceHolder before run, because kind 22
     * casts it without a null check.
     */
    constructor() : this(null, 22)

    override fun run() {
        when (kind) {
            // The callback is reached through the owner of a DispatchCall. Its URL is loaded only
            // while the callback is not stopped and the URL is non-empty; a null or empty URL is
            // skipped.
            0 ->{
                val controller: SaveItemCoroutine =
                    (target as DispatchCall).owner as SaveItemCoroutine
                val callback: WatchLaterSuccessCallback = controller.callback
                if (!callback.stopped.get()) {
                    val url = callback.url
                    if (!TextUtils.isEmpty(url)) {
                        callback.loadUrl(url)
                    }
                }

            }
            // Placement, the optional properties, screen and state are all sent to the bridge
            // first, and the init script is evaluated next. The ready event is evaluated only
            // after all of that configuration.
            1-> {
                val controller: WatchLaterSuccessCallback = target as WatchLaterSuccessCallback
                controller.bridge.setPlacement(controller.placement)
                controller.properties?.let {
                    controller.bridge.setProperties(it)
                }
                controller.bridge.setScreen(controller.bridge.layout.screen)
                controller.bridge.setState(controller.state)
                controller.bridge.evaluate(controller.initScript)
                controller.bridge.evaluate("mraid.fireReadyEvent();")

            }
            // For each view that already has a size, trackers.pending is decremented. Views with
            // no size get a pre-draw listener instead of being counted here.
            2-> {
                val trackers: ViewsTracker = target as ViewsTracker
                val views: Array<View> = trackers.views as Array<View>

                for (view in views) {
                    // A view counts as laid out if either dimension is positive. Only when both
                    // are zero or less is the count deferred.
                    if (view.height <= 0 && view.width <= 0) {
                        // Wait until the view has been laid out
                        view.viewTreeObserver.addOnPreDrawListener(LoadImageBlock(this, view))
                    } else if (--trackers.pending == 0) {
                        val onReady = trackers.onReady as CompletionTask?
                        if (onReady != null) {
                            onReady.run()
                            // onReady is cleared after running, so a later drop to zero finds null
                            // and does nothing.
                            trackers.onReady = null
                        }
                    }
                }
            }


            // A single GET is sent and only the response code is logged; the body is never read.
            // Any failure, such as a malformed URL or a timeout, is logged instead of thrown.
            // connection is declared outside the try so that finally can disconnect it.
            3->{
                val urlString: String = target as String
                var connection: HttpURLConnection? = null

                try {
                    AdLog.debug("Connection to URL: %s", urlString)
                    val url = URL(urlString)
                    // setFollowRedirects is a static setting, so it applies to every
                    // HttpURLConnection created afterwards in the process.
                    HttpURLConnection.setFollowRedirects(true)
                    connection = url.openConnection() as HttpURLConnection
                    // Only the connect phase is capped, at 5000 ms.
                    connection.connectTimeout = 5000
                    connection.setRequestProperty("Connection", "close")
                    connection.requestMethod = "GET"
                    // Reading responseCode is what sends the request and waits for the status
                    // line.
                    AdLog.debug("Response code: %d, for URL: %s", connection.responseCode, urlString)
                } catch (error: Exception) {
                    AdLog.LOGGER.print("Utils", "%s: %s: %s", 4, urlString, error.message, error.toString())
                } finally {
                    try {
                        connection?.disconnect()
                    } catch (ignored: Exception) {
                    }
                }
            }
            // The overlay is marked hidden immediately, before the 400 ms fade starts. The fade
            // runs only when both the view and the container exist; otherwise only the flag
            // changes.
            4->{
                val controller: ProgressOverlay = target as ProgressOverlay
                controller.visible = false
                val layout: View? = controller.view
                if (layout != null && controller.container != null) {
                    layout.animate().alpha(0.0f).setDuration(400L).setListener(controller.hideListener)
                        .withLayer()
                }
            }
            // A playback clock advances 16 ms per tick, only while the view is shown, and is
            // clamped to durationMs. Example: durationMs 5000 and elapsedMs 4990 give min(5000,
            // 5006) = 5000, progress 100.0 and 5 of 5 seconds.
            5->{
                val ticker = target as CountdownTicker
                var elapsed = ticker.elapsedMs
                val view = ticker.view
                val shown = view.isShown
                val callback = ticker.callback
                if (shown) {
                    elapsed = Math.min(ticker.durationMs, elapsed + 16L)
                    ticker.elapsedMs = elapsed
                    val duration = ticker.durationMs
                    val progressPercent = elapsed * 100.0f / duration
                    val totalSeconds = (duration / 1000L).toInt()
                    // Integer division truncates, so 4999 ms counts as 4 seconds watched.
                    val secondsWatched = (elapsed / 1000L).toInt()
                    (callback.owner as VideoAdView).overlay?.onProgress(progressPercent, secondsWatched, totalSeconds)
                }

                // This check also runs while the view is hidden. A hidden ticker keeps reposting
                // every 16 ms without advancing, and it finishes as soon as elapsed reaches the
                // duration.
                if (elapsed >= ticker.durationMs) {
                    val adView = callback.owner as VideoAdView
                    adView.overlay?.onFinished()
                    // An automatic close is scheduled only when the session is not yet completed,
                    // autoClose is on and closeDelay is positive.
                    if (!adView.session.completed.get() && adView.autoClose && adView.closeDelay > 0.0f) {
                        adView.scheduleClose()
                    }
                } else {
                    view.postDelayed(this, 16L)
                }
            }
            6->{
                val controller: VisibilityTracker = target as VisibilityTracker
                controller.check()
                // scheduled is reset only after check has returned.
                controller.scheduled = false
            }

            7->{
                val updater = target as StateUpdater
                // pendingValue is read when the task runs, not when it was posted.
                updater.apply(updater.pendingValue)
            }
            8->{
                val countdown = target as CountdownView

                // The countdown runs only while a progress listener is set. With none, nothing
                // advances and the task is not reposted.
                if (countdown.progressListener != null) {
                    val state = countdown.state
                    var elapsed = state.elapsedMs
                    if (countdown.isShown) {
                        elapsed += 50L
                        state.elapsedMs = elapsed
                        val listener = countdown.progressListener
                        val duration = state.durationMs
                        // The percentage uses integer math and the remaining seconds round up.
                        // Example: durationMs 3000 and elapsed 1050 give 35 percent and ceil(1.95)
                        // = 2 seconds.
                        listener.onCountdown((100L * elapsed / duration).toInt(), Math.ceil((duration - elapsed) / 1000.0).toInt())
                    }
                    if (elapsed >= state.durationMs) {
                        // stopCountdown always runs at the end, but completionListener fires only
                        // when threshold is positive.
                        countdown.stopCountdown()
                        if (state.threshold > 0.0f) {
                            countdown.completionListener?.onFinished()
                        }
                    } else {
                        countdown.postDelayed(this, 50L)
                    }
                }
            }
            9->{
                val dialogFragment = target as AwardDescriptionDialog
                // The dialog is dismissed only when the fragment is added. The state-loss variant
                // allows dismissal after the host has saved its state.
                if (dialogFragment.isAdded) {
                    dialogFragment.dismissAllowingStateLoss()
                    return
                }

            }
            10->{
                val event = target as ErrorEvent
                event.owner.notifyReady()
            }
            11->{
                val controller = target as SuccessState
                controller.handler.handle()
            }
            12->{
                // The transport is read before both pending fields are cleared. The subchannel
                // therefore no longer refers to it by the time it is shut down with an UNAVAILABLE
                // status.
                val subchannel = (target as DispatchCall).owner as SubmitReportCoroutine
                val transport = subchannel.pendingTransport
                subchannel.pendingAddress = null
                subchannel.pendingTransport = null
                transport.shutdown(Status.UNAVAILABLE.withDescription("InternalSubchannel closed transport due to address change"))

            }
            13-> {
                val event: ErrorState = target as ErrorState
                // The finished transport is removed first. ChannelTask kind 1 is queued on the
                // subchannel executor only when the subchannel is SHUTDOWN and no transports
                // remain, so it is the last removal that triggers it.
                event.subchannel.transports.remove(event.transport)
                if (event.subchannel.stateInfo.state == ConnectivityState.SHUTDOWN && event.subchannel.transports.isEmpty()) {
                    val internalSubchannel: SubmitReportCoroutine = event.subchannel
                    internalSubchannel.executor.execute(ChannelTask(internalSubchannel, 1))
                }
            }
            14-> {
                val flowCallback = target as FlowCallback
                val channel = flowCallback.channel
                // The idle timer is cancelled every time. The delayed transport is released only
                // when shutdown was requested.
                channel.idleTimer.cancel()
                if (channel.shutdownRequested) {
                    channel.delayedTransport.release()
                }

            }
            15-> {
                val manager = target as ChannelShutdownHook
                val controller = manager.subchannel
                val status: Status = ChannelImpl.SHUTDOWN_STATUS
                // The shutdown status is handed to the subchannel's executor as a DispatchCall of
                // kind 11, so the work runs there rather than inline.
                controller.executor.execute(DispatchCall(controller, status, 11))
            }
            16-> {
                val handler = target as SearchLaunchBlock
                handler.delegate.start()
            }
            17-> {
                // When disabled, only wakeUp is cleared. Otherwise the deadline is compared with
                // the stopwatch: if time remains, a TransportRunnable of kind 8 is scheduled for
                // the remainder. Example: runAtNanos 10,000,000 with 4,000,000 elapsed schedules a
                // wake-up in 6,000,000 ns.
                val callback = target as Rescheduler
                if (!callback.enabled) {
                    callback.wakeUp = null
                } else {
                    val unit = TimeUnit.NANOSECONDS
                    val elapsed = callback.stopwatch.elapsed(unit)
                    val remainingNanos: Long = callback.runAtNanos - elapsed
                    if (remainingNanos > 0L) {
                        callback.wakeUp = callback.scheduler
                            .schedule(TransportRunnable(callback, 8), remainingNanos, unit)
                    } else {
                        // A remainder of zero or less counts as due. The task disables itself and
                        // clears wakeUp before running the task inline.
                        callback.enabled = false
                        callback.wakeUp = null
                        callback.runnable.run()
                    }
                }
            }
            18->{
                val searchMode = target as FulltextOnlySearchMode
                // The ready notification is dropped once the mode has been closed.
                if (!searchMode.closed) {
                    searchMode.listener.onReady()
                }
            }
            19->{
                val controller = target as ConsentInitializer
                val searchMode = controller.parent.searchMode
                searchMode.deliver(controller.messages)
            }
            20->{
                val cb = target as CitationViewHolder
                val searchMode = cb.searchMode
                // The mode is marked closed before onClosed is called. A ready task of kind 18
                // that runs later for the same mode therefore skips onReady.
                searchMode.closed = true
                val manager = searchMode.listener
                val closeArgs = searchMode.closeArgs
                // The entries of closeArgs are cast, in order, to Status, RpcProgress and
                // Metadata.
                manager.onClosed(closeArgs.first as Status, closeArgs.second as RpcProgress, closeArgs.third as Metadata)
            }
            21->{
                val cb = target as WelnoLinHolder
                cb.process()

            }
            22->{
                val handler = target as ServiceHolder
                val touchHandler = handler.first as LinkTouchHandler
                // The long press is flagged, haptic feedback is given and the selection is
                // cleared, all before the link text is resolved.
                touchHandler.longPressed = true
                val textView: TextView = handler.second as TextView
                textView.performHapticFeedback(0)
                touchHandler.clearSelection(textView)
                val spanned: Spanned = textView.text as Spanned
                val link: ClickableSpan = handler.third as ClickableSpan
                // A URLSpan yields its url. Any other ClickableSpan yields the text it covers; for
                // example, a span over "docs" in "see docs" gives "docs".
                val url = if (link is URLSpan) {
                    link.url!!
                } else {
                    spanned.subSequence(
                        spanned.getSpanStart(link),
                        spanned.getSpanEnd(link)
                    ).toString()
                }

                // With no link listener set, the long press falls back to an ordinary click on the
                // span.
                val listener = touchHandler.linkListener
                if (listener != null) {
                    listener.onLinkLongPressed(url)
                } else {
                    link.onClick(textView)
                }

            }
            23->{
                // Buffered bytes are written first, then the output and the socket are closed.
                // Each step has its own try, so an IOException is reported to the handler and the
                // later steps still run. With a null output only the socket close is attempted,
                // and an empty buffer writes nothing.
                val controller = target as AsyncSink
                try {
                    controller.output?.let {
                        val buffer = controller.buffer
                        val size = buffer.size
                        if (size > 0L) {
                            it.write(buffer, size)
                        }
                    }
                } catch (e: IOException) {
                    (controller.handler as PreviewDismissListener).onException(e)
                }

                val handler = controller.handler

                try {
                    controller.output?.close()
                } catch (e: IOException) {
                    (handler as PreviewDismissListener).onException(e)
                }

                try {
                    controller.socket?.close()
                } catch (e: IOException) {
                    (handler as PreviewDismissListener).onException(e)
                }

            }
            // Kinds 24 to 26 each complete their callback with a null result.
            24->{
                (target as InitCallback).onResult(null)
            }
            25-> {
                (target as LoadCallback).onResult(null)
            }
            26-> {
                (target as CompletionCallback).onResult(null)
            }
            27->{
                // The tracker is wrapped in a FavoriteToggleAction, linked to the tracker's
                // ServiceHolder and appended to the holder's queue in second. Processing starts
                // only when the holder's current action in third is null; otherwise the new action
                // just stays queued.
                val request = target as ToggleRequest
                val tracker = request.tracker
                val controller: QueuedAction = FavoriteToggleAction(tracker)
                val holder = tracker.d as ServiceHolder
                controller.holder = holder
                (holder.second as ArrayDeque<Any?>).add(controller)
                // Start processing when nothing is currently running
                if ((holder.third as QueuedAction?) == null) {
                    holder.processNext()
                }
            }
            // Kind 28 and every unlisted kind invoke the target in the same way.
            28-> {
                (target as io.sentry.android.replay.capture.b).invoke()

            }
            else -> {
                (target as io.sentry.android.replay.capture.b).invoke()

            }
    }



}
}
