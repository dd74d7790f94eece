/*
 * Gives one object the shape of many SDK callback interfaces (Firebase, Sentry, BidMachine,
 * AppLovin, OkHttp and Google Tasks) by casting its stored target and handing the call's argument
 * to a helper or to a method of that target. Each method stands alone: the only fields are the two
 * final constructor values, so any state a call changes belongs to the target, such as the atomics
 * written in c. The caller must register the adapter only under interfaces that suit its target,
 * and must pair kind with the target type wherever a method branches on it.
 */
package app.bridge

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.appodeal.ads.AdNetworkInitializationListener
import com.appodeal.ads.adapters.applovin.ApplovinNetwork
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.Transport
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.internal.MetricsLoggerClient
import com.google.firebase.inappmessaging.internal.ProxyAnalyticsConnector
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule
import com.google.firebase.inappmessaging.internal.injection.modules.TransportClientModule
import com.google.firebase.inappmessaging.model.TriggeredInAppMessage
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.sylerel.medical.app.data.models.StaticData

import app.streams.EventSink
import app.streams.SubscribeAction

import io.bidmachine.A_2
import io.bidmachine.AdRequest
import io.bidmachine.BidMachine
import io.bidmachine.Executable
import io.bidmachine.NetworkAdapter
import io.bidmachine.NetworkConfig
import io.bidmachine.NetworkRegistry
import io.bidmachine.TrackEventType
import io.bidmachine.a0_2
import io.bidmachine.b0_2
import io.bidmachine.displays.d
import io.bidmachine.j0_2
import io.bidmachine.l_2
import io.bidmachine.protobuf.sdk.ContextualData
import io.bidmachine.protobuf.sdk.Session
import io.bidmachine.utils.BMError
import io.bidmachine.utils.lazy.LazyValue
import io.sentry.K0_2
import io.sentry.L0_2
import io.sentry.android.core.K_2
import io.sentry.r1_2

import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import app.functions.ValueConsumer

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util

import app.errors.ErrorUtils
import app.splash.LogMessageLambda
import app.splash.SplashActivity

import app.flowable.SubmitDoneState

import logging.DebugLog

/**
 * One object serving many callback interfaces. Methods with a `when` use `kind` to decide what
 * `target` is cast to, and methods without one ignore `kind`. A `target` of the wrong type for the
 * method called throws ClassCastException.
 */
class TaggedDelegateAdapter(
    @JvmField val target: Any,
    @JvmField val kind: Int
) :
    OnFailureListener,
    SubscribeAction,
    L0_2,
    io.sentry.util.b,
    Executable<Any?>,
    OnSuccessListener<Any?>,
    SuccessContinuation<Any?, Any?>,
    Deferred.DeferredHandler<Any?>,
    r1_2,
    MetricsLoggerClient.EngagementMetricsLoggerInterface,
    AppLovinSdk.SdkInitializationListener,
    Transformer<Any?, Any?>,
    ValueConsumer,
    Continuation<Any?, Any?>,
    LazyValue<Any?>,
    EventListener.Factory {

    /**
     * Returns the serializer reached through the cache's b_4 field, read anew on every call rather
     * than kept here.
     */
    override fun a(): Any? {
        val sessionCache = target as io.sentry.cache.b
        val jsonSerializer = sessionCache.b_4
        return jsonSerializer.serializer
    }

    /**
     * The argument must be a non-null TriggeredInAppMessage; anything else throws before the
     * helper runs.
     */
    override fun accept(p0: Any?) {
        val fiam = target as FirebaseInAppMessaging
        FirebaseInAppMessaging.a(fiam, p0 as TriggeredInAppMessage)
    }

    /**
     * This Transformer step returns the helper's value unchanged, and p0 must be a non-null
     * SessionEvent.
     */
    override fun apply(p0: Any?): Any? {
        val logger = target as EventGDTLogger
        return EventGDTLogger.a(logger, p0 as SessionEvent)
    }

    /**
     * Kind 24 stores the event time once. Every other kind only raises a flag when the event
     * carries a date.
     */
    override fun c(p0: K0_2) {
        when (kind) {
            24 -> {
                val collector = target as K_2
                val fieldValue = collector.b_4.get()
                // The time is stored only while the value is still 0, so the first dated event
                // wins and later ones leave it unchanged.
                if (fieldValue == 0L) {
                    // Worked example: an event dated 1000 ms after the epoch stores 1000 and sets
                    // c to true; a later event dated 2000 then reads 1000, not 0, and changes
                    // nothing.
                    val x = p0.k
                    if (x != null) {
                        // The first clone serves only to test whether a date is present; the value
                        // stored comes from the second clone.
                        val cloned2 = x.b_4?.clone() as Date?
                        if (cloned2 != null) {
                            val ts = x.b_4?.clone() as Date?
                            collector.b_4.set(ts!!.time)
                            // c is set only after the time, so a true c means b_4 holds a
                            // timestamp taken from an event.
                            collector.c.set(true)
                        }
                    }
                }
            }
            else -> {
                // Any kind other than 24 lands here and must be built with an AtomicBoolean
                // target.
                val b = target as AtomicBoolean
                // Uses the same date test as kind 24 but keeps no time. The flag only records that
                // some event carried a date, and setting it again on later events leaves it true.
                val x = p0.k
                if (x != null) {
                    val cloned3 = x.b_4?.clone() as Date?
                    if (cloned3 != null) {
                        b.set(true)
                    }
                }
            }
        }
    }

    /**
     * Every Call gets a listener from Util.a, built from the one wrapped EventListener; the
     * factory keeps no per-call state.
     */
    override fun create(p0: Call): EventListener {
        return Util.a(target as EventListener, p0)
    }

    /**
     * Kinds 18 and 21 are matched exactly. Every other kind expects a Session.Context.Builder
     * target and a ContextualData.Builder argument.
     */
    override fun execute(p0: Any?) {
        when (kind) {
            18 -> {
                // Kind alone picks the branch, so a kind-18 adapter given anything other than an
                // a0_2.a_2 throws on the cast.
                val builder = target as b0_2
                builder.onLoadFromStoreSuccess(p0 as a0_2.a_2)
            }
            21 -> {
                // Kind 21 puts a context builder into a session builder, while the else branch
                // fills a context builder with data, so the two kinds can work as successive
                // steps.
                val session = target as Session.Builder
                session.setContext(p0 as Session.Context.Builder)
            }
            else -> {
                val context = target as Session.Context.Builder
                context.addData(p0 as ContextualData.Builder)
            }
        }
    }

    /**
     * Kinds 14 to 17, 19 and 20 are matched exactly. Any other kind is treated as d.a_2, so an
     * unexpected kind fails on the cast.
     */
    override fun get(): Any? {
        when (kind) {
            14 -> {
                // No branch caches its result, so every get() call runs its helper again.
                val aError = target as BMError
                return AdRequest.b(aError)
            }
            15 -> {
                val adRequest = target as io.bidmachine.f_2
                return l_2.b(adRequest)
            }
            16 -> {
                // The cast unboxes the stored value; a target of any other type fails at this
                // point.
                val bool = target as Boolean
                return BidMachine.c(bool)
            }
            17 -> {
                val trackEventType = target as TrackEventType
                return A_2.a(trackEventType)
            }
            19 -> {
                val networkConfig = target as NetworkConfig
                return j0_2.e(networkConfig)
            }
            20 -> {
                val networkAdapter = target as NetworkAdapter
                return NetworkRegistry.c_2.a(networkAdapter)
            }
            else -> {
                val aInfo = target as d.a_2
                return d.a_2.b(aInfo)
            }
        }
    }

    /**
     * Kinds 5 and 6 go to the Crashlytics proxies. Every other kind expects a
     * ProxyAnalyticsConnector target.
     */
    override fun handle(p0: Provider<Any?>) {
        when (kind) {
            5 -> {
                val deferredProxy = target as CrashlyticsNativeComponentDeferredProxy
                // The provider is passed on unchanged, and the helper decides when it is resolved.
                CrashlyticsNativeComponentDeferredProxy.b(deferredProxy, p0)
            }
            6 -> {
                val configListener = target as CrashlyticsRemoteConfigListener
                RemoteConfigDeferredProxy.a(configListener, p0)
            }
            else -> {
                val proxyAnalytics = target as ProxyAnalyticsConnector
                ProxyAnalyticsConnector.a(proxyAnalytics, p0)
            }
        }
    }

    override fun logEvent(p0: ByteArray) {
        // The star projection means the transport's event type is not checked here; the raw bytes
        // go straight to the helper.
        val transportWrapper = target as Transport<*>
        TransportClientModule.a(transportWrapper, p0)
    }

    override fun onSdkInitialized(p0: AppLovinSdkConfiguration) {
        // The AppLovin configuration is forwarded to the Appodeal listener held as target, and
        // nothing is done here beyond that.
        ApplovinNetwork.a(target as AdNetworkInitializationListener, p0)
    }

    override fun onSuccess(p0: Any?) {
        // The task type parameter is Any?, so the cast to AppSetIdInfo is made here, at the point
        // of use.
        val localTask = target as com.vungle.ads.internal.platform.a_2
        // A null AppSetIdInfo is passed on unchanged.
        val appInfo = p0 as AppSetIdInfo?
        com.vungle.ads.internal.platform.a_2.b(localTask, appInfo)
    }

    override fun subscribe(p0: EventSink) {
        // The sink must be a SubmitDoneState; any other EventSink throws ClassCastException before
        // the module helper runs.
        val scriptsCallback = target as ProgrammaticContextualTriggerFlowableModule
        ProgrammaticContextualTriggerFlowableModule.b(scriptsCallback, p0 as SubmitDoneState)
    }

    override fun then(p0: Any?): Task<Any?>? {
        // This overload is the SuccessContinuation step. It runs with the fetched container and
        // returns the next Task, which may be null.
        val fetchResponse = target as ConfigFetchHandler.FetchResponse
        // A null ConfigContainer is passed on unchanged.
        return ConfigFetchHandler.b(fetchResponse, p0 as ConfigContainer?)
    }

    /**
     * Kind 7 expects a CountDownLatch target. Every other kind expects FirebaseRemoteConfig.
     */
    override fun then(p0: Task<Any?>): Any? {
        // Both branches return the helper's value as this continuation's result, which then
        // becomes the value of the task chained after it.
        when (kind) {
            7 -> {
                val latch = target as CountDownLatch
                return Utils.b(latch, p0)
            }
            else -> {
                val remoteConfig = target as FirebaseRemoteConfig
                return FirebaseRemoteConfig.b(remoteConfig, p0)
            }
        }
    }
}
