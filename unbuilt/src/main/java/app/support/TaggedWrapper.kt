/*
 * Routes many unrelated callbacks through one object, with the int kind choosing behaviour and the
 * untyped payload holding the state each path casts it to. Kind 7 keeps name/value strings in one
 * flat array, and the index, size and text methods read it together. Kind 9 starts with a map of
 * service factories that putEntry fills. Other paths do the following: build a device-output JSON
 * flag, store loaded ads in a registry, resume a review coroutine, and finish a billing proxy
 * activity. A member called with a payload of the wrong type fails with a ClassCastException.
 */
package app.support

import adapters.ParentAdapter
import adloading.AdKey
import adloading.ItemCallback
import app.task.AdCallback
import ads.AdView
import ads.AdViewListener
import ads.LoadRequest
import banner.BannerAd
import callbacks.ErrorCallback
import common.AppLogger
import common.UiModes
import errors.ErrorEvent
import flow.ChannelFlow
import flow.FlowProducer
import flow.ProducerScope
import fullscreen.Ad2
import handlers.CloseHandler
import http.ListHolder
import listeners.ViewListener
import loader.DataLoader
import loader.LoadOptions
import logging.ExceptionLogMessage
import mapping.OutputModeMapper
import app.media.ListItem
import nativead.NativeAd
import registry.AdRegistry
import app.billing.CallbackAdapter
import review.ReviewLogMessages
import selection.SelectableItem
import services.ServiceFactory
import subscribers.Subscriber

import android.app.UiModeManager
import android.content.Intent
import android.os.Handler
import android.os.ResultReceiver
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.collection.ArraySet

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils

import kotlin.coroutines.Continuation

import org.json.JSONException
import org.json.JSONObject

import logging.DebugLog
import utils.DeviceState

import java.lang.reflect.Type

/**
 * Multi-purpose callback; what [payload] holds and which members apply depend on [kind].
 */
class TaggedWrapper(@JvmField var payload: Any?, @JvmField val kind: Int) : Subscriber, AdCallback, ViewListener, ItemCallback, FlowProducer, com.appodeal.ads.adapters.iab.unified.a_2, OnCompleteListener<Any?>, ActivityResultCallback<Any?> {

    // Name/value pairs stored flat in one array.
    constructor(holder: ListHolder) : this(holder.entries.toArray(arrayOfNulls<String>(holder.entries.size)), 7)

    /**
     * The options argument is ignored; only the loader is kept, under kind 1.
     */
    constructor(source: DataLoader, options: LoadOptions) : this(source, 1)

    /**
     * Only kind 9 gets a fresh HashMap payload; every other kind starts with a null payload, so
     * any member that casts it fails until the field is set.
     */
    constructor(kind: Int) : this(if (kind == 9) HashMap<Any?, Any?>() else null, kind)

    /**
     * Intentionally empty; the event needs no handling here.
     */
    override fun onEvent() {}

    /**
     * Kinds 11 and 14 each read the UI mode, output mode, lookup table and error logger from their
     * own source, and any other kind uses the tracking ones; all three return a JSON object
     * holding a single boolean.
     */
    fun buildDeviceInfo(view: View?): JSONObject {
        return when (kind) {
            11 -> {
                var noOutput = false
                val json = measurement.JsonFactory.create(0, 0, 0, 0)
                val uiModeManager: UiModeManager? = device.DisplayState.uiModeManager
                // Only TV mode uses the stored output mode.
                val outputMode = if (uiModeManager != null && uiModeManager.currentModeType == 4) device.DisplayState.outputMode else 2
                // The output mode is mapped to an ordinal and looked up in the table; only the
                // value 1 sets the flag, so for example a non-TV device uses mode 2 and reports
                // true only if the table holds 1 at that mode's ordinal.
                when (measurement.ModeTable.modes[OutputModeMapper.ordinal(outputMode)]) {
                    1 -> noOutput = true
                }
                // The org.json put can throw JSONException; it is logged and the object is still
                // returned, just without the flag.
                try {
                    json.put("noOutputDevice", noOutput)
                } catch (e: JSONException) {
                    AppLogger.measurementError("Error with setting output device status", e)
                }
                json
            }
            14 -> {
                var noOutput = false
                val json = viewability.JsonFactory.create(0, 0, 0, 0)
                val uiModeManager: UiModeManager? = UiModes.uiModeManager
                val outputMode = if (uiModeManager != null && uiModeManager.currentModeType == 4) io.sentry.config.a_2.a else 2
                when (viewability.ModeTable.modes[OutputModeMapper.ordinal(outputMode)]) {
                    1 -> noOutput = true
                }
                try {
                    json.put("noOutputDevice", noOutput)
                } catch (e: JSONException) {
                    AppLogger.viewabilityError("Error with setting output device status", e)
                }
                json
            }
            else -> {
                var noOutput = false
                val json = tracking.JsonFactory.create(0, 0, 0, 0)
                val uiModeManager: UiModeManager? = DeviceState.uiModeManager
                val outputMode = if (uiModeManager != null && uiModeManager.currentModeType == 4) DeviceState.outputMode else 2
                when (tracking.ModeTable.modes[OutputModeMapper.ordinal(outputMode)]) {
                    1 -> noOutput = true
                }
                try {
                    json.put("noOutputDevice", noOutput)
                } catch (e: JSONException) {
                    AppLogger.trackingError("Error with setting output device status", e)
                }
                json
            }
        }
    }

    /**
     * Valid only when the payload was built from a reflection Type.
     */
    override fun getType(): Type = payload as Type

    /**
     * A close click is reported as error code 5 in three steps: first to the error callback, then
     * as a show failure, then as a close. The listener is read again before the close, so each
     * call is null-checked on its own.
     */
    override fun onCloseClicked() {
        val error = ErrorEvent(5, "Close button clicked")
        val adView = payload as AdView
        val errorCallback: ErrorCallback? = adView.errorCallback
        if (errorCallback != null) {
            errorCallback.onError(error)
        }
        val listener: AdViewListener? = adView.listener
        if (listener != null) {
            listener.onShowFailed(adView, error)
        }
        val closeListener: AdViewListener? = adView.listener
        if (closeListener != null) {
            closeListener.onClose(adView)
        }
    }

    /**
     * Rebuilds the payload's parameter object with every field copied except that content is put
     * in the fourth constructor slot. It then posts the result as message 1 to the handler reached
     * through the adapter's target.
     */
    override fun e(content: String?, adapter: CallbackAdapter) {
        val source = payload as com.appodeal.ads.adapters.iab.mraid.unified.a_2
        val params = com.appodeal.ads.adapters.iab.mraid.unified.a_2(
            source.b, source.c, source.d, content, source.g, source.h, source.i, source.j, source.k, source.l, source.m, source.n
        )
        val handler: Handler = (adapter.target as com.appodeal.ads.adapters.iab.unified.h_2).h as com.appodeal.ads.adapters.iab.unified.g
        handler.sendMessage(handler.obtainMessage(1, params))
    }

    /**
     * Collects selected items into the payload set, which ignores repeats; it returns false for
     * every item.
     */
    override fun test(lastParentAdapter: ParentAdapter, item: ListItem, position: Int): Boolean {
        if ((item as SelectableItem).selected) {
            (payload as ArraySet<Any?>).add(item)
        }
        return false
    }

    /**
     * Pairs sit at even/odd slots, so pair 1's key is at slot 2. A negative index, an out-of-range
     * index, or an index whose doubling overflows returns null instead of throwing.
     */
    fun getKey(index: Int): String? {
        val keyIndex = index * 2
        if (keyIndex >= 0) {
            val entries = payload as Array<String?>
            if (keyIndex < entries.size) {
                return entries[keyIndex]
            }
        }
        return null
    }

    /**
     * Only a kind 9 payload is a map; a repeated key replaces the earlier factory.
     */
    fun putEntry(key: Class<*>?, value: ServiceFactory) {
        (payload as HashMap<Class<*>?, ServiceFactory>).put(key, value)
    }

    /**
     * Integer division drops a trailing unpaired entry: an array of 5 strings gives 2 pairs.
     */
    fun size(): Int {
        return (payload as Array<String?>).size / 2
    }

    /**
     * The value of pair i is at slot 2i+1, so pair 0's value is at slot 1.
     */
    fun getValue(index: Int): String? {
        val valueIndex = index * 2 + 1
        if (valueIndex >= 0) {
            val entries = payload as Array<String?>
            if (valueIndex < entries.size) {
                return entries[valueIndex]
            }
        }
        return null
    }

    /**
     * The close handler is registered before the flow is returned, so closing the scope reaches
     * the flow from the start.
     */
    override fun produce(scope: ProducerScope): Any {
        val flow = ChannelFlow(scope)
        scope.setOnClose(CloseHandler(flow, 11))
        return flow
    }

    /**
     * Forwards the response code read from the returned intent, plus the intent's extras, to the
     * activity's result receiver if one is set. A warning is logged when the result is not
     * RESULT_OK (-1) or the response code is not 0.
     */
    override fun onActivityResult(value: Any?) {
        val result = value as ActivityResult
        val activity = payload as ProxyBillingActivityV2
        val data: Intent? = result.data
        val responseCode = zze.zzf(data, "ProxyBillingActivityV2").a
        val receiver: ResultReceiver? = activity.d
        if (receiver != null) {
            receiver.send(responseCode, data?.extras)
        }
        if (result.resultCode != -1 || responseCode != 0) {
            zze.zzl(
                "ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode " + result.resultCode +
                    " and billing's responseCode: " + responseCode
            )
        }
        // Runs on every outcome, so the proxy activity never stays open after the dialog.
        activity.finish()
    }

    /**
     * Kind 6 stores a fullscreen ad, kind 8 a native ad and any other kind a banner, each keyed by
     * the request key's id. A later ad with the same id replaces the earlier one, and an ad of a
     * type that does not match the kind throws on the cast.
     */
    override fun onAdLoaded() {
        when (kind) {
            6 -> {
                val request = payload as LoadRequest
                (request.registry as AdRegistry).ads.put((request.key as AdKey).id, request.ad as Ad2)
            }
            8 -> {
                val request = payload as LoadRequest
                (request.registry as AdRegistry).ads.put((request.key as AdKey).id, request.ad as NativeAd)
            }
            else -> {
                val request = payload as LoadRequest
                (request.registry as AdRegistry).ads.put((request.key as AdKey).id, request.ad as BannerAd)
            }
        }
    }

    /**
     * Failures never resume with an exception: a failed task resumes with null, so the caller sees
     * missing review info rather than an error. A ReviewException logs its error code at level 6,
     * other throwables go to the error log, and a missing exception logs a generic message.
     */
    override fun onComplete(task: Task<Any?>) {
        val continuation = payload as Continuation<ReviewInfo?>
        try {
            if (task.isSuccessful) {
                val result = task.result
                continuation.resumeWith(Result.success(result as ReviewInfo))
            } else {
                val exception = task.exception
                if (exception is ReviewException) {
                    if (DebugLog.isLoggable(6)) {
                        Log.e(
                            "RateWorker",
                            "initInAppReviewInfo: can't get reviewInfo. ReviewException: " + exception.errorCode
                        )
                    }
                } else if (exception is Throwable) {
                    DebugLog.logError("RateWorker", exception, ReviewLogMessages.reviewInfoError)
                } else {
                    if (DebugLog.isLoggable(6)) {
                        Log.e("RateWorker", "initInAppReviewInfo: can't get reviewInfo. unknown error")
                    }
                }
                continuation.resumeWith(Result.success(null))
            }
        } catch (e: Throwable) {
            DebugLog.logError("RateWorker", e, ReviewLogMessages.requestError)
            try {
                if (!TextUtils.isEmpty("RateWorker initInAppReviewInfo: unknown error in request.addOnCompleteListener")) {
                    FirebaseCrashlytics.getInstance().log("RateWorker initInAppReviewInfo: unknown error in request.addOnCompleteListener")
                }
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (e2: Throwable) {
                DebugLog.logError(
                    "ExceptionUtils",
                    e2,
                    ExceptionLogMessage(e, "RateWorker initInAppReviewInfo: unknown error in request.addOnCompleteListener", 5)
                )
            }
            continuation.resumeWith(Result.success(null))
        }
    }

    /**
     * Kind 7 prints one line per pair; for the entries a, 1, b, null this gives "a: 1\nb: null\n",
     * because a null string is appended as "null". Other kinds use the default object text.
     */
    override fun toString(): String {
        return when (kind) {
            7 -> {
                val builder = StringBuilder()
                val count = size()
                for (index in 0 until count) {
                    builder.append(getKey(index))
                    builder.append(": ")
                    builder.append(getValue(index))
                    builder.append("\n")
                }
                builder.toString()
            }
            else -> {
                super.toString()
            }
        }
    }

    companion object {
        @JvmField
        var instance: TaggedWrapper? = null
    }
}
