/*
 * Runs one of several deferred jobs chosen by kind, with the four slots carrying that job's
 * arguments in an order set per kind. run casts each slot back to the type its kind expects, and a
 * mismatch throws ClassCastException when run executes rather than when the object is built. Three
 * secondary constructors fix kind 0, 3 or 8 and reorder their arguments into slots, so a value's
 * slot does not always match its constructor position. Kind 0 starts a billing purchase flow for a
 * SKU read from the local database, kind 1 opens a URI in an external activity, and kind 14 and
 * the default draw or copy a view or window into a bitmap. The remaining kinds forward their slots
 * to static helpers.
 */
package app.billing

import app.errors.ErrorUtils
import app.launcher.LaunchCallbacks
import app.launcher.LaunchLog
import app.media.AppHelper
import app.purchaseflow.PurchaseParamsBuilder
import app.purchaseparams.UpdateParams
import logging.DebugLog

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId

import com.android.billingclient.api.SkuDetails
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.c5
import com.applovin.impl.fc
import com.applovin.impl.sb
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.impl.v_2
import com.applovin.sdk.AppLovinAd
import com.appodeal.ads.AdNetworkInitializationListener
import com.appodeal.ads.H3_2
import com.appodeal.ads.i1_2
import com.appodeal.ads.i3_2
import com.appodeal.ads.j1_2
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.x2_2
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import com.vungle.ads.internal.load.`c_2$c`
import io.sentry.ILogger
import io.sentry.android.replay.q_2
import io.sentry.android.replay.u_2
import io.sentry.l1_2

import java.io.File
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

// Runnable whose work is chosen by [kind]; the four slots hold that work's arguments.
class DeferredAction(@JvmField val kind: Int, @JvmField val primary: Any?, @JvmField val secondary: Any?, @JvmField val tertiary: Any?, @JvmField val quaternary: Any?) : Runnable {
    /**
     * The fourth argument goes to tertiary and the activity to quaternary, which is where kind 0
     * in run reads them.
     */
    constructor(primary: BillingRepository, secondary: String, tertiary: AppCompatActivity, quaternary: String)
            : this(0, primary, secondary, quaternary, tertiary)

    /**
     * The String moves to secondary, the ad view object to tertiary and the activity to
     * quaternary; kind 3 reads them back in that order.
     */
    constructor(primary: com.applovin.impl.c5, secondary: com.applovin.impl.adview.a_2, tertiary: Activity, quaternary: String)
            : this(3, primary, quaternary, secondary, tertiary)

    /**
     * Here the first String goes to secondary, the second to tertiary and the b object to
     * quaternary; kind 8 reverses this when it calls the helper.
     */
    constructor(primary: v_2, secondary: v_2.b, tertiary: String, quaternary: String)
            : this(8, primary, tertiary, quaternary, secondary)

    /**
     * The suppression covers the generic casts below, such as the List of Scheduler and the
     * MutableLiveData cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val purchasePrice = secondary as String
                val analyticsCategory = tertiary as String
                val billingRepository = primary as BillingRepository
                // postValue on MutableLiveData may be called from any thread and delivers the
                // value on the main thread.
                val messagesLiveData = billingRepository.messages as MutableLiveData<String?>
                val context = quaternary as AppCompatActivity
                try {
                    // The secondary string is the key for the SKU lookup and is reused below as
                    // the tracker label.
                    val subscription = billingRepository.database.skuDao().findBySku(purchasePrice)
                    if (subscription != null) {
                        val paramsBuilder = PurchaseParamsBuilder(14)
                        val builder = UpdateParams(0)
                        val skuDetailsList = ArrayList<SkuDetails>()
                        // A null originalJson throws here; the catch below turns that into a
                        // posted message rather than a crash.
                        skuDetailsList.add(SkuDetails(subscription.originalJson!!))
                        paramsBuilder.updateParams = builder
                        paramsBuilder.skuDetailsList = skuDetailsList
                        val flowParams = paramsBuilder.build()
                        // The BillingResult from launchPurchaseFlow is ignored, so the tracker
                        // event is sent whether or not the flow actually opened.
                        billingRepository.billingClient.launchPurchaseFlow(context, flowParams)
                        TrackerUtils.trackerEvent(context.getString(R.string.PurchaseEventCategory), analyticsCategory, purchasePrice)
                    } else {
                        DebugLog.logMessage("BillingRepository", BillingLogMessageSupplier(5))
                        // A missing SKU row is logged with its own message, and the user sees the
                        // not-available text through messages.
                        messagesLiveData.postValue(context.getString(R.string.gp_is_not_available))
                    }
                } catch (throwable: Exception) {
                    DebugLog.logError("BillingRepository", throwable, BillingLogMessageSupplier(6))
                    messagesLiveData.postValue(ErrorUtils.describe(throwable))
                }
            }
            1 -> {
                val intentLauncher = primary as io.sentry.internal.debugmeta.c_2
                val asset = tertiary as Uri
                val originalUrl = asset.toString()
                val appHelper = intentLauncher.d
                // The URI is passed through the app helper's redirect resolution and then through
                // c_2.c; a null result takes the invalid-URI branch.
                val resolved = io.sentry.internal.debugmeta.c_2.c((appHelper as AppHelper).resolveRedirectUrl(originalUrl))
                val action = quaternary as Runnable
                if (resolved != null) {
                    val intent = Intent(Intent.ACTION_VIEW, resolved)
                    // NEW_TASK lets startActivity work when the context passed in is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val context = secondary as Context
                    val matching = context.packageManager.queryIntentActivities(intent, 0)
                    // Prefers the Play Store app, else the first matching activity
                    val targetComponent = if (matching.isNotEmpty()) {
                        val preferred = matching.firstOrNull { it.activityInfo.packageName == "com.android.vending" } ?: matching.get(0)
                        val infoComponent = preferred.activityInfo
                        ComponentName(infoComponent.packageName, infoComponent.name)
                    } else {
                        null
                    }
                    // With no match the intent stays implicit; if startActivity then throws, the
                    // catch only logs it.
                    if (targetComponent != null) {
                        intent.setComponent(targetComponent)
                    } else {
                        LaunchLog.instance.log("IntentLauncher", "Component not found to handle intent: %s", 4, resolved.toString())
                    }
                    try {
                        // The action is dispatched before the launch, so it runs even when
                        // startActivity fails. The invalid-URI branch dispatches it as well.
                        LaunchCallbacks.dispatch(action)
                        context.startActivity(intent)
                    } catch (exception: Exception) {
                        LaunchLog.instance.log("IntentLauncher", "Failed to launch intent: %s", 4, exception.message)
                    }
                } else {
                    LaunchLog.instance.log("IntentLauncher", "Invalid uri: %s", 4, asset)
                    LaunchCallbacks.dispatch(action)
                }
            }
            // Kinds 2 through 13 only cast their slots and forward them. Each cast must match the
            // object the creator stored in that slot.
            2 -> Schedulers.b(primary as List<Scheduler>, secondary as WorkGenerationalId, tertiary as Configuration, quaternary as WorkDatabase)
            3 -> c5.b(primary as c5, tertiary as com.applovin.impl.adview.a_2, quaternary as Activity, secondary as String)
            4 -> fc.H(primary as AppLovinAdViewEventListener, secondary as AppLovinAd, tertiary as AppLovinAdView, quaternary as AppLovinAdViewDisplayErrorCode)
            5 -> {
                val adView = primary as sb
                val group = secondary as ViewGroup
                sb.a(adView, tertiary as Context, quaternary as AppLovinFullscreenAdViewObserver, group)
            }
            6 -> com.applovin.impl.sdk.c_2.b(primary as com.applovin.impl.sdk.c_2, secondary as File, tertiary as com.applovin.impl.sdk.c_2.c_3, quaternary as com.applovin.impl.sdk.c_2.a_2)
            7 -> ImageViewUtils.d(primary as com.applovin.impl.sdk.j_2, secondary as String, tertiary as ImageView, quaternary as Uri)
            8 -> v_2.a(primary as v_2, quaternary as v_2.b, secondary as String, tertiary as String)
            9 -> i1_2.a(primary as ContextProvider, secondary as x2_2, tertiary as i3_2, quaternary as AdNetworkInitializationListener)
            10 -> {
                val manager = primary as H3_2
                // The thread is renamed and not restored, so a pooled thread keeps this name after
                // run returns.
                Thread.currentThread().name = "ApdNotifyAdLoadFailed"
                manager.a.k(secondary as x2_2, tertiary as j1_2)
            }
            11 -> MediaSourceEventListener.EventDispatcher.d(primary as MediaSourceEventListener.EventDispatcher, secondary as MediaSourceEventListener, tertiary as MediaSource.MediaPeriodId, quaternary as MediaLoadData)
            12 -> `c_2$c`.a(primary as File, secondary as `c_2$c`, tertiary as com.vungle.ads.internal.downloader.i_2, quaternary as com.vungle.ads.internal.load.c_2)
            13 -> io.bidmachine.media3.exoplayer.source.MediaSourceEventListener.EventDispatcher.e(
                primary as io.bidmachine.media3.exoplayer.source.MediaSourceEventListener.EventDispatcher,
                secondary as io.bidmachine.media3.exoplayer.source.MediaSourceEventListener,
                tertiary as io.bidmachine.media3.exoplayer.source.MediaSource.MediaPeriodId,
                quaternary as io.bidmachine.media3.exoplayer.source.MediaLoadData)
            14 -> {
                val view = primary as View
                val canvas = secondary as Canvas
                val logger = tertiary as ILogger
                val latch = quaternary as CountDownLatch
                // Whatever happens, the latch is counted down exactly once, so a thread waiting
                // for the screenshot is always released.
                try {
                    view.draw(canvas)
                } catch (throwable: Throwable) {
                    try {
                        logger.f(l1_2.ERROR, "Taking screenshot failed (view.draw).", throwable)
                    } catch (loggingError: Throwable) {
                        latch.countDown()
                        throw loggingError
                    }
                }
                latch.countDown()
            }
            else -> {
                val window = secondary as Window
                val view = quaternary as View
                val recorder = primary as u_2
                val bitmap = tertiary as Bitmap
                try {
                    // The flag on the recorder is cleared before the copy is requested. PixelCopy
                    // fills the bitmap asynchronously and reports to the q_2 listener on the
                    // recorder's handler.
                    recorder.n.set(false)
                    PixelCopy.request(window, bitmap, q_2(recorder, bitmap, view), recorder.d.c as Handler)
                } catch (throwable: Throwable) {
                    recorder.c.getLogger().f(l1_2.WARNING, "Failed to capture replay recording", throwable)
                    bitmap.recycle()
                }
            }
        }
    }
}
