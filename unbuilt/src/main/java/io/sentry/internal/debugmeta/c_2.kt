/*
 * c_2 stores everything in two untyped slots, primary and secondary. Each constructor sets kind
 * and fills the slots for one role, and each method casts the slots to the types its role expects,
 * so calling a method on an instance built for another role throws ClassCastException. The shown
 * roles are: loading debug-meta properties files through an ILogger and ClassLoader; building SKU
 * parameters; a cancellable scheduled-task handle; a synchronized singly linked FIFO queue with
 * head and tail; a request URL with headers; a stream-event relay; observer forwarding, where kind
 * 14 routes differently; a split-install failure callback that resumes a coroutine; and
 * JSON-quoted option names built by optionsOf.
 */
package io.sentry.internal.debugmeta

import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.TextView
import billing.SkuParams
import bytes.ByteBlock
import bytes.ByteOptions
import bytes.ByteOptionsFactory
import bytes.DataBuffer
import com.appodeal.ads.adapters.iab.mraid.unified.g
import com.appodeal.ads.n0_2
import com.appodeal.ads.nativead.NativeAdView
import com.appodeal.ads.nativead.NativeIconView
import com.appodeal.ads.nativead.NativeMediaView
import com.appodeal.ads.s3_2
import com.appodeal.ads.utils.m_2
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.common.base.Preconditions
import diagnostics.Diagnostics
import disposables.Cancelable
import errors.ErrorUtils
import features.FeatureInstaller
import features.FeatureLogs
import functions.ValueConsumer
import headers.HeadersBuilder
import helpers.CancelableHelper
import http.QueuedItem
import http.RequestHeaders
import io.sentry.ILogger
import io.sentry.SentryLevel
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.util.Properties
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import json.JsonWriterSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import observers.ResultObserver
import operators.OuterObserver
import operators.PeekSingle
import relay.EventRelay
import requests.RequestBuilder
import rpc.CallContext
import rpc.CallStatus
import rpc.ManagedTask
import rpc.StreamEvent
import rpc.StreamEventListener
import setup.Config
import tracking.TrackerCallback
import urls.RequestUrl
import work.WorkQueue

// One class serving several roles; `kind` selects which one an instance plays.
class c_2 : IDebugMetaLoader, StreamEventListener, com.appodeal.ads.adapters.iab.utils.b, m_2,
    OnFailureListener, ResultObserver {

    /**
     * Only a, b, onError, onSuccess, onSubscribe and toString branch on kind. Every other method
     * relies on the slot contents alone.
     */
    @JvmField
    val kind: Int

    /**
     * Its meaning depends on the role: logger, queue head, task, URL, SKU type, continuation or
     * downstream observer.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Paired with primary: class loader, queue tail, future, headers, SKU list, relay or the
     * component holding the callbacks.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Kinds 12 and 16 share one Config between the two slots, with RequestHeaders built over it.
     * Every other kind gets a single-thread executor and a WorkQueue(5) instead.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            12 -> {
                val config = Config(1)
                primary = config
                secondary = RequestHeaders(config, 14)
            }
            16 -> {
                val config = Config(2)
                primary = config
                secondary = RequestHeaders(config, 17)
            }
            else -> {
                primary = Executors.newSingleThreadExecutor()
                secondary = WorkQueue(5)
            }
        }
    }

    /**
     * Both slots stay null. This is the empty-queue state that enqueue and poll expect, and the
     * unset state that buildSkuParams rejects.
     */
    constructor(kind: Int, unused: Boolean) {
        this.kind = kind
    }

    constructor(context: CallContext) {
        kind = 11
        secondary = context
    }

    constructor(first: Any?, kind: Int, second: Any?, unused: Boolean) {
        this.kind = kind
        primary = first
        secondary = second
    }

    /**
     * Takes the slot arguments in the opposite order to the four-argument constructor, which the
     * trailing Boolean there tells apart.
     */
    constructor(second: Any?, first: Any?, kind: Int) {
        this.kind = kind
        secondary = second
        primary = first
    }

    constructor(logger: ILogger) {
        kind = 0
        // classLoader can be null when the class comes from the bootstrap loader, hence the system
        // class loader fallback.
        val classLoader = c_2::class.java.classLoader
        primary = logger
        secondary = classLoader ?: ClassLoader.getSystemClassLoader()
    }

    constructor(builder: RequestBuilder) {
        kind = 6
        // Throws ClassCastException if the builder's url or headers are not the concrete types
        // expected here.
        primary = builder.url as RequestUrl
        val headers = builder.headers as HeadersBuilder
        secondary = RequestHeaders(headers)
    }

    constructor(status: CallStatus?, value: Any?) {
        kind = 3
        // Preconditions.checkNotNull throws NullPointerException with the given name as its
        // message when the argument is null.
        primary = Preconditions.checkNotNull(status, "status")
        secondary = value
    }

    constructor(task: ManagedTask?, future: ScheduledFuture<*>?) {
        kind = 4
        primary = Preconditions.checkNotNull(task, "runnable")
        secondary = Preconditions.checkNotNull(future, "future")
    }

    /**
     * Kind 9 only forwards the start signal. The other branch sets the tracker's h flag and runs
     * its d callback before it inspects the ad view.
     */
    override fun a() {
        when (kind) {
            9 -> (primary as TrackerCallback).onStart()
            else -> {
                val tracker = primary as n0_2
                tracker.h = true
                tracker.d.invoke()
                // map pairs each present view with its role name, and missing collects the role
                // names of views that are null.
                val map = LinkedHashMap<View, String>()
                val missing = ArrayList<String>()
                val adView = secondary as NativeAdView
                val titleView: View? = adView.titleView
                if (titleView == null) {
                    missing.add("TitleView")
                } else {
                    map[titleView] = "TitleView"
                }
                val descriptionView: View? = adView.descriptionView
                if (descriptionView == null) {
                    missing.add("DescriptionView")
                } else {
                    map[descriptionView] = "DescriptionView"
                }
                val callToActionView: View? = adView.callToActionView
                if (callToActionView == null) {
                    missing.add("CallToActionView")
                } else {
                    map[callToActionView] = "CallToActionView"
                }
                val iconView: NativeIconView? = adView.iconView
                if (iconView == null) {
                    missing.add("IconView")
                } else {
                    map[iconView] = "IconView"
                }
                val mediaView: NativeMediaView? = adView.mediaView
                if (mediaView == null) {
                    missing.add("MediaView")
                } else {
                    map[mediaView] = "MediaView"
                }
                val adAttributionView: TextView? = adView.adAttributionView
                if (adAttributionView == null) {
                    missing.add("AdAttributionView")
                } else {
                    map[adAttributionView] = "AdAttributionView"
                }
                // The bounds from s3_2.a and the collected map are passed on only when n0_2.d
                // accepts the list of missing names.
                if (n0_2.d(missing)) {
                    val rect: Rect = s3_2.a(adView)
                    n0_2.b(rect, adView, map)
                    n0_2.d(map.values)
                }
            }
        }
    }

    override fun b(a: com.appodeal.ads.adapters.iab.utils.a_2) {
        (secondary as g).b.onAdClicked(a)
    }

    /**
     * Both slots must have been filled, by setInAppType and setSkus for example; either one still
     * null makes this throw IllegalArgumentException.
     */
    fun buildSkuParams(): SkuParams {
        val type = primary as String?
        if (type == null) {
            throw IllegalArgumentException("SKU type must be set")
        }
        @Suppress("UNCHECKED_CAST")
        val skus = secondary as ArrayList<String>?
        if (skus == null) {
            throw IllegalArgumentException("SKU list must be set")
        }
        val params = SkuParams()
        params.skuType = type
        params.skus = skus
        return params
    }

    /**
     * The flag is set before cancelling, so isPending turns false even if the future has already
     * started. cancel(false) does not interrupt a task that is running.
     */
    fun cancel() {
        (primary as ManagedTask).cancelled = true
        (secondary as ScheduledFuture<*>).cancel(false)
    }

    /**
     * primary is the head and secondary the tail; both null means the queue is empty. A null tail
     * with a non-null head breaks that invariant and throws.
     */
    @Synchronized
    fun enqueue(item: QueuedItem) {
        val tail = secondary as QueuedItem?
        if (tail != null) {
            tail.next = item
            secondary = item
        } else {
            if (primary as QueuedItem? != null) {
                throw IllegalStateException("Head present, but no tail")
            }
            secondary = item
            primary = item
        }
        (this as java.lang.Object).notifyAll()
    }

    fun headers(): RequestHeaders = secondary as RequestHeaders

    override fun loadDebugMeta(): List<Properties>? {
        val logger = primary as ILogger
        val debugMetaProperties = ArrayList<Properties>()

        try {
            val resources = (secondary as ClassLoader).getResources("sentry-debug-meta.properties")
            while (resources.hasMoreElements()) {
                val url = resources.nextElement()
                try {
                    url.openStream().use { propertiesStream ->
                        val properties = Properties()
                        properties.load(propertiesStream)
                        debugMetaProperties.add(properties)

                        logger.log(
                            SentryLevel.INFO,
                            "Debug Meta Data Properties loaded from %s",
                            url
                        )
                    }
                } catch (e: RuntimeException) {
                    logger.log(
                        SentryLevel.ERROR,
                        e,
                        "%s file is malformed.",
                        url
                    )
                }
            }
        } catch (e: IOException) {
            logger.log(
                SentryLevel.ERROR,
                e,
                "Failed to load %s",
                "sentry-debug-meta.properties"
            )
        }

        // Absence is reported as null rather than as an empty list.
        if (debugMetaProperties.isEmpty()) {
            logger.log(SentryLevel.INFO, "No %s file was found.", "sentry-debug-meta.properties")
            return null // no debug meta data available
        }

        return debugMetaProperties
    }

    fun url(): RequestUrl = primary as RequestUrl

    fun isPending(): Boolean {
        val task = primary as ManagedTask
        // Pending means the task has neither started nor been cancelled.
        return !task.started && !task.cancelled
    }

    @Synchronized
    fun poll(): QueuedItem? {
        val head = primary as QueuedItem?
        if (head != null) {
            // When the removed item was the last one, the tail is cleared too, so the next enqueue
            // takes the empty-queue branch.
            primary = head.next
            if (primary == null) {
                secondary = null
            }
        }
        return head
    }

    @Synchronized
    @Throws(InterruptedException::class)
    fun awaitPoll(): QueuedItem? {
        // Waits at most 1000 ms and only once, not in a loop. A timeout or spurious wake-up still
        // falls through to poll, which may return null.
        if (primary as QueuedItem? == null) {
            (this as java.lang.Object).wait(1000)
        }
        return poll()
    }

    override fun onEvent(event: StreamEvent) {
        val relay = secondary as EventRelay
        // The latest event is recorded even while the relay is paused; it is forwarded downstream
        // only when the relay is not paused.
        relay.lastEvent = event
        if (!relay.paused) {
            (primary as StreamEventListener).onEvent(event)
        }
    }

    fun setSkus(skus: ArrayList<String>) {
        // Copies the list, so later changes to the caller's list do not reach the built params.
        secondary = ArrayList(skus)
    }

    override fun onError(e: Throwable) {
        when (kind) {
            14 -> (secondary as ResultObserver).onError(e)
            else -> (primary as ResultObserver).onError(e)
        }
    }

    /**
     * A SplitInstallException resumes the coroutine normally with its error code. Any other
     * exception is reported through the installer's logger and resumes the coroutine with that
     * exception.
     */
    override fun onFailure(exception: Exception) {
        val isSplitError = exception is SplitInstallException
        @Suppress("UNCHECKED_CAST")
        val continuation = primary as Continuation<Any?>
        if (isSplitError) {
            continuation.resume((exception as SplitInstallException).errorCode)
        } else {
            Diagnostics.report((secondary as FeatureInstaller).logger, exception, FeatureLogs.installFailure)
            continuation.resumeWithException(exception)
        }
    }

    /**
     * Kind 14 forwards straight to secondary. Otherwise the peek consumer runs first: if it
     * throws, a fatal error is rethrown, any other error goes to onError, and onSuccess is
     * skipped.
     */
    override fun onSuccess(value: Any) {
        when (kind) {
            14 -> (secondary as ResultObserver).onSuccess(value)
            else -> {
                val downstream = primary as ResultObserver
                try {
                    ((secondary as PeekSingle).onSuccessAction as ValueConsumer).accept(value)
                } catch (e: Throwable) {
                    ErrorUtils.rethrowIfFatal(e)
                    downstream.onError(e)
                    return
                }
                downstream.onSuccess(value)
            }
        }
    }

    fun setInAppType() {
        primary = "inapp"
    }

    override fun toString(): String {
        return when (kind) {
            6 -> "Request{url=" + (primary as RequestUrl) + "}"
            else -> super.toString()
        }
    }

    override fun b() {
        when (kind) {
            9 -> (primary as TrackerCallback).onStop()
            else -> (primary as n0_2).g.invoke()
        }
    }

    override fun onSubscribe(disposable: Cancelable) {
        when (kind) {
            // For kind 14 the disposable is stored into the outer observer through
            // CancelableHelper.set rather than passed to onSubscribe.
            14 -> CancelableHelper.set(primary as OuterObserver, disposable)
            else -> (primary as ResultObserver).onSubscribe(disposable)
        }
    }

    companion object {
        @JvmStatic
        fun parseUri(value: String?): Uri? {
            // Only a MalformedURLException, or the NullPointerException from a null value, falls
            // back to URL-decoding; other exceptions propagate. For example, "a%20b" has no
            // protocol, so it is decoded to "a b" and parsed, while a null value fails decoding as
            // well and returns null.
            try {
                return Uri.parse(URL(value).toString())
            } catch (e: Exception) {
                if (e !is MalformedURLException && e !is NullPointerException) {
                    throw e
                }
                return try {
                    Uri.parse(URLDecoder.decode(value, "UTF-8"))
                } catch (t: Throwable) {
                    null
                }
            }
        }

        // Encodes each name as a quoted JSON string, dropping the leading quote.
        @JvmStatic
        fun optionsOf(vararg names: String): c_2 {
            try {
                val encoded = arrayOfNulls<ByteBlock>(names.size)
                val buffer = DataBuffer()
                for (index in names.indices) {
                    val name = names[index]
                    // ASCII characters are looked up in this table. A null entry means the
                    // character is copied unchanged.
                    val replacements = JsonWriterSupport.replacementChars
                    // Byte 34 is the opening double quote.
                    buffer.writeByte(34)
                    val length = name.length
                    var last = 0
                    for (pos in 0 until length) {
                        val ch = name[pos]
                        val replacement: String?
                        if (ch < '\u0080') {
                            replacement = replacements[ch.code]
                            if (replacement == null) {
                                continue
                            }
                        } else if (ch == '\u2028') {
                            replacement = "\\u2028"
                        } else {
                            if (ch != '\u2029') {
                                continue
                            }
                            replacement = "\\u2029"
                        }
                        // Flushes the unescaped run before the escape, then skips past the escaped
                        // character.
                        if (last < pos) {
                            buffer.writeUtf8(last, pos, name)
                        }
                        buffer.writeUtf8(replacement)
                        last = pos + 1
                    }
                    if (last < length) {
                        buffer.writeUtf8(last, length, name)
                    }
                    buffer.writeByte(34)
                    // For the name ab the buffer holds "ab" with both quotes. Dropping the first
                    // byte leaves ab" in encoded, and reading the full size empties the buffer for
                    // the next name.
                    buffer.readByte()
                    encoded[index] = buffer.readByteString(buffer.size)
                }
                // The clone means later changes to the caller's array do not affect the returned
                // options.
                val copy = names.clone()
                val marker = ByteOptions.initMarker
                return c_2(copy, 15, ByteOptionsFactory.create(encoded), false)
            } catch (e: IOException) {
                // IOException is rethrown wrapped in AssertionError, so callers see no checked
                // exception.
                throw AssertionError(e)
            }
        }
    }
}
