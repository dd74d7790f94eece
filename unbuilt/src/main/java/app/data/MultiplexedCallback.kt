/*
 * Implements several listener and observer interfaces in one class: kind, fixed at construction,
 * picks the behaviour, while payload and owner hold that behaviour's collaborators. The
 * constructors fill payload and owner, some with fresh holders. Most methods cast one of those
 * fields to the type their role expects, so a method called on an instance built for another role
 * throws ClassCastException. Roles include checking billing parameters, editing a header list,
 * loading a properties file, reacting to subchannel state, and forwarding completable and single
 * observer events.
 */
package app.data

import actions.CompletionAction
import adapters.ParentAdapter
import android.text.TextUtils
import androidx.collection.ArraySet
import billing.UpdateParams
import clicks.ClickTarget
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.internal.play_billing.zzco
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import consumers.ErrorConsumer
import cursors.KeyCursor
import disposables.Disposable
import errors.ClickUtils
import headers.ListHolder
import helpers.DisposableHelper
import io.reactivex.exceptions.CompositeException
import io.sentry.SentryLevel
import io.sentry.X1_2
import io.sentry.internal.debugmeta.c_2
import app.media.ListItem
import lambdas.DbOperationLambda
import listeners.ViewListener
import observers.CompletableObserver
import observers.SingleObserver
import observers.WatchLaterSuccessCallback
import purchases.FlowParams
import repository.QARepository
import rpc.AddressGroup
import rpc.Attributes
import rpc.ConnectivityState
import rpc.ConnectivityStateInfo
import rpc.FulltextReadyMode
import rpc.SubmitReportCoroutine
import slots.ObserverSlot
import state.StateHolder
import urls.RequestUrl
import app.support.TaggedWrapper
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.Properties
import java.util.concurrent.atomic.AtomicLong

// One object serving many callback roles; [kind] selects the role,
// [payload] and [owner] hold the objects that role works with.
class MultiplexedCallback :
    ViewListener,
    FulltextReadyMode,
    com.appodeal.ads.adapters.iab.utils.b,
    CompletableObserver,
    WatchLaterSuccessCallback,
    SingleObserver {

    /**
     * Only onComplete, onError, onSuccess and onSubscribe branch on kind; the other methods ignore
     * it.
     */
    val kind: Int
    var payload: Any? = null
    var owner: Any? = null

    constructor(owner: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
    }

    constructor(owner: Any?, kind: Int, payload: Any?, flag: Boolean) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
    }

    /**
     * Takes payload before owner, the reverse of the four-argument constructor.
     */
    constructor(payload: Any?, owner: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
        this.owner = owner
    }

    /**
     * Keeps the cursor's entries as payload, and as owner an array holding each entry's first
     * component as a string, in the same order. For example, entries (5, x) and (7, y) give owner
     * ["5", "7"].
     */
    constructor(cursor: KeyCursor) {
        this.kind = 11
        val entries = cursor.entries
        payload = entries
        owner = entries.map { it.first.toString() }.toTypedArray()
    }

    /**
     * Kinds 3, 4, 6 and 14 get their own holders; every other kind gets an empty HashMap as
     * payload and a null owner.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {
                owner = ListHolder(0)
            }

            4 -> {
                payload = AtomicLong()
                owner = AtomicLong()
            }

            // owner wraps the same StateHolder stored in payload, so both fields reach one shared
            // state object.
            6 -> {
                val state = StateHolder(0)
                payload = state
                owner = TaggedWrapper(state, 11)
            }

            14 -> {
                // no fields
            }

            else -> {
                payload = HashMap<Any?, Any?>()
                owner = null
            }
        }
    }

    /**
     * a confirms and b dismisses the ClickTarget held in payload.
     */
    override fun a() {
        (payload as ClickTarget).confirm()
    }

    override fun b(renderer: com.appodeal.ads.adapters.iab.utils.a_2?) {
        (owner as com.appodeal.ads.adapters.iab.vast.unified.a_2).a.onAdClicked(renderer)
    }

    /**
     * Requires payload to be a non-empty list of SkuDetails with no nulls. With more than one
     * entry, every entry must share the first entry's type and package name unless either type is
     * play_pass_subs. Types subs and inapp together throw, while play_pass_subs beside inapp
     * passes. A single entry skips both loops.
     */
    fun buildBillingParams(): FlowParams {
        val isOfferPersonalized = payload as ArrayList<*>?
        val skuList = isOfferPersonalized != null && !isOfferPersonalized.isEmpty()
        if (!skuList) {
            throw IllegalArgumentException("Details of the products must be provided.")
        }
        if (skuList) {
            if ((payload as ArrayList<*>).contains(null)) {
                throw IllegalArgumentException("SKU cannot be null.")
            }
            if ((payload as ArrayList<*>).size > 1) {
                val skuDetails = (payload as ArrayList<*>)[0] as SkuDetails
                val productType: String = skuDetails.a()
                for (item in payload as ArrayList<*>) {
                    val productDetails = item as SkuDetails
                    if ("play_pass_subs" != productType &&
                        "play_pass_subs" != productDetails.a() &&
                        productType != productDetails.a()
                    ) {
                        throw IllegalArgumentException("SKUs should have the same type.")
                    }
                }
                val packageName = skuDetails.b.optString("packageName")
                for (item in payload as ArrayList<*>) {
                    val productDetails = item as SkuDetails
                    if ("play_pass_subs" != productType &&
                        "play_pass_subs" != productDetails.a() &&
                        packageName != productDetails.b.optString("packageName")
                    ) {
                        throw IllegalArgumentException("All SKUs must have the same package name.")
                    }
                }
            }
        } else {
            (null as Iterable<Any?>?)!!.forEach(DbOperationLambda())
        }
        val params = FlowParams(0)
        // optString returns an empty string for a missing key, so a first SKU without packageName
        // leaves hasPackageName false.
        params.hasPackageName = skuList &&
            !((payload as ArrayList<*>)[0] as SkuDetails).b.optString("packageName").isEmpty()
        (owner as UpdateParams).javaClass
        val emptyOldSkuPurchaseTokenOrId: Boolean = TextUtils.isEmpty(null) && TextUtils.isEmpty(null)
        val emptyOriginalExternalTransactionId: Boolean = TextUtils.isEmpty(null)
        if (!emptyOldSkuPurchaseTokenOrId && !emptyOriginalExternalTransactionId) {
            throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
        }
        params.updateParams = UpdateParams(0)
        // The list is copied, so later edits to payload do not reach the built params.
        params.skuList = (payload as ArrayList<*>?)?.let { ArrayList<Any?>(it) } ?: ArrayList<Any?>()
        params.productParams = zzco.zzl()
        return params
    }

    /**
     * Throws until setSource has stored a non-null url in payload, so setSource must be called
     * first.
     */
    fun loadDebugMeta(): c_2 {
        if ((payload as RequestUrl?) == null) {
            throw IllegalStateException("url == null")
        }
        return c_2(this)
    }

    /**
     * The name must be non-empty and the value non-null, and both may hold only characters 0x20
     * through 0x7e. A name with a newline at index 1 fails, and %#04x prints that character as
     * 0x0a in the message.
     */
    fun addHeader(name: String, value: String?) {
        val headers = owner as ListHolder
        if (name.isEmpty()) {
            throw IllegalArgumentException("name is empty")
        }
        for (index in 0 until name.length) {
            val charAt: Char = name[index]
            if (charAt <= '\u001f' || charAt >= '\u007f') {
                throw IllegalArgumentException(
                    String.format(
                        Locale.US,
                        "Unexpected char %#04x at %d in header name: %s",
                        charAt.code, index, name,
                    ),
                )
            }
        }
        requireNotNull(value) { "value == null" }
        for (index in 0 until value.length) {
            val charAt = value[index]
            if (charAt <= '\u001f' || charAt >= '\u007f') {
                throw IllegalArgumentException(
                    String.format(Locale.US, "Unexpected char %#04x at %d in header value: %s", charAt.code, index, value),
                )
            }
        }
        // Drop every existing value of this header before adding the new one.
        val namesAndValues = headers.items
        // The holder stores pairs flat as name, value, name, value. A match removes both slots and
        // steps i back by 2, so the same index is checked again. Starting from [Host, a, Accept,
        // b, host, c], adding HOST removes the pair at 0, then the matching pair that slid to
        // index 2, leaving [Accept, b] before the new pair is appended.
        var i = 0
        while (i < namesAndValues.size) {
            if (name.equals(namesAndValues[i] as String?, ignoreCase = true)) {
                namesAndValues.removeAt(i)
                namesAndValues.removeAt(i)
                i -= 2
            }
            i += 2
        }
        namesAndValues.add(name)
        // Trimming happens after validation, and control characters were already rejected, so only
        // surrounding spaces are removed from the stored value.
        namesAndValues.add(value.trim())
    }

    /**
     * Deselects the item when payload's set contains it, and returns false in every case, unlike
     * ItemIdFilter, which returns true on a match.
     */
    override fun apply(lastParentAdapter: ParentAdapter, item: ListItem, position: Int): Boolean {
        if ((payload as ArraySet<*>).contains(item)) {
            (owner as SelectionManager).deselect(item, position, null)
        }
        return false
    }

    /**
     * payload is the file path. A missing, non-regular or unreadable file returns null without
     * logging. An IOException while loading is passed to owner's e method with ERROR level and the
     * path, and also returns null. use closes the stream either way.
     */
    fun loadProperties(): Properties? {
        val sentryProperties = payload as String
        var propPath: String
        var propFile: File
        return try {
            propPath = sentryProperties
            propFile = File(propPath)
            if (!propFile.isFile || !propFile.canRead()) {
                return null
            }
            val properties = Properties()
            propFile.inputStream().buffered().use { it ->
                properties.load(it)
            }
            properties
        } catch (e: IOException) {
            (owner as X1_2).e(
                SentryLevel.ERROR,
                e,
                "Failed to load Sentry configuration from file: %s",
                *arrayOf<Any?>(sentryProperties),
            )
            null
        }
    }

    fun setSource(source: RequestUrl?) {
        payload = source
    }

    override fun onStateChange(stateInfo: ConnectivityStateInfo?) {
        val manager = owner as QARepository
        val subchannels = manager.subchannels
        val subchannel = payload as SubmitReportCoroutine
        val group = subchannel.getAddressGroup()
        // Acts only when the map entry for this subchannel's addresses, keyed with empty
        // attributes, is this very instance, so late updates from a replaced subchannel are
        // ignored.
        if (subchannels[AddressGroup(group.addresses, Attributes.EMPTY)] === subchannel) {
            val newState = stateInfo!!.state
            // A failure or idle state resets the backoff, and an idle state also asks for a new
            // connection at once.
            if (newState == ConnectivityState.TRANSIENT_FAILURE || newState == ConnectivityState.IDLE) {
                manager.backoff.reset()
            }
            val currentState = stateInfo.state
            if (currentState == ConnectivityState.IDLE) {
                subchannel.requestConnection()
            }
            val subchannelState = QARepository.stateOf(subchannel)
            // A stored TRANSIENT_FAILURE is not overwritten by CONNECTING or IDLE. With a stored
            // failure, a new CONNECTING keeps the failure, while a new READY is stored and the
            // balancing state is recomputed.
            if (subchannelState.info.state != ConnectivityState.TRANSIENT_FAILURE ||
                (currentState != ConnectivityState.CONNECTING && currentState != ConnectivityState.IDLE)
            ) {
                subchannelState.info = stateInfo
                manager.updateBalancingState()
            }
        }
    }

    /**
     * Kind 12 forwards to a CompletableObserver payload; every other kind, 13 included, forwards
     * to a WatchLaterSuccessCallback.
     */
    override fun onComplete() {
        when (kind) {
            12 -> (payload as CompletableObserver).onComplete()
            else -> (payload as WatchLaterSuccessCallback).onComplete()
        }
    }

    override fun onError(throwable: Throwable?) {
        when (kind) {
            // Kind 12 turns the error into completion: the subscriber gets onComplete unless the
            // owner step throws, and in that case gets a CompositeException of both errors.
            12 -> {
                val realSubscriber = payload as CompletableObserver
                var redirectionThrowable: Throwable?
                try {
                    (owner as CompletionAction).javaClass
                } catch (throwable2: Throwable) {
                    ClickUtils.throwIfFatal(throwable2)
                    redirectionThrowable = CompositeException(throwable, throwable2)
                    realSubscriber.onError(redirectionThrowable)
                    return
                }
                realSubscriber.onComplete()
            }

            13 -> (payload as WatchLaterSuccessCallback).onError(throwable)
            else -> {
                // Other kinds pass the error to InAppMessageStreamManager.t first. If that throws,
                // the SingleObserver receives a CompositeException of both errors; otherwise it
                // receives the original error.
                var redirectionThrowable: Throwable? = throwable
                try {
                    val target = (owner as ErrorConsumer).target
                    InAppMessageStreamManager.t(throwable)
                } catch (throwable2: Throwable) {
                    ClickUtils.throwIfFatal(throwable2)
                    redirectionThrowable = CompositeException(throwable, throwable2)
                }
                (payload as SingleObserver).onError(redirectionThrowable)
            }
        }
    }

    override fun onSuccess(value: Any?) {
        when (kind) {
            13 -> (payload as WatchLaterSuccessCallback).onSuccess(value)
            else -> (payload as SingleObserver).onSuccess(value)
        }
    }

    override fun onSubscribe(disposable: Disposable?) {
        when (kind) {
            12 -> (payload as CompletableObserver).onSubscribe(disposable)
            // Kind 13 stores the disposable once in the owner's ObserverSlot instead of forwarding
            // it.
            13 -> DisposableHelper.setOnce(owner as ObserverSlot, disposable)
            else -> (payload as SingleObserver).onSubscribe(disposable)
        }
    }

    override fun b() {
        (payload as ClickTarget).dismiss()
    }
}
