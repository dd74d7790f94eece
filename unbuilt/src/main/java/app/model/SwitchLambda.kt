/*
 * Packs several unrelated one-argument callbacks into one class that picks its behaviour from kind
 * and casts both captured and the argument to the types that branch expects. A wrong pairing of
 * kind, captured and argument throws a ClassCastException. Most branches return Unit. Kind 0
 * returns a list item, kind 3 returns a key-value pair or null, and kind 9 returns the result of
 * its call.
 */
package app.model

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import app.common.AppLogger
import app.events.AboutLinks
import logging.DebugLog
import app.qa.FeedbackSubmitTask
import app.titles.ui.ShowErrorAction
import com.appodeal.ads.W0_2
import com.appodeal.ads.ext.JsonObjectBuilder
import com.appodeal.ads.n1_2
import com.appodeal.ads.unified.UnifiedAdCallbackClickTrackListener
import com.sylerel.medical.app.ads.adsnetworks.base.RewardItem
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.qa_service.ui.EventStartQA
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import io.sentry.android.replay.ReplayIntegration
import java.math.BigDecimal
import java.util.Date
import java.util.Objects
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Lambda
import org.bidon.sdk.adapter.AdAuctionParamSource
import org.bidon.sdk.ads.Ad
import org.bidon.sdk.ads.AdUnitInfo
import org.bidon.sdk.stats.models.BidType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Single-argument function whose behaviour is selected by [kind]; [captured] holds the value it closes over.
 */
class SwitchLambda(val captured: Any?, val kind: Int) : Lambda<Any?>(1),
    (Any?) -> Any? {

    /**
     * Wraps a plain function. Kind 10 falls through to the else branch, which calls it with the
     * argument cast to View.
     */
    constructor(function: Function1<*, *>) : this(function, 10)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? = when (kind) {
        // Kind 0 maps an adapter position, given as any Number, to its item. ExpandableExtension
        // uses it when saving state.
        0 -> (captured as ExpandableExtension).fastAdapter.getItem((value as Number).toInt())
        1 -> {
            val rewardItem = value as RewardItem
            if (DebugLog.isLoggable(3)) {
                Objects.toString(rewardItem)
            }
            // Kind 1 passes the captured String to the rewarded-ads analytics call, then posts an
            // EventStartQA.
            com.sylerel.medical.app.utils.analytics.TrackerUtils.rewarded_ads_success(captured as String)
            AboutLinks.getInstance().post(EventStartQA())
            Unit
        }

        2 -> {
            val feedbackData = value as FeedbackRequest
            val viewModel = (captured as QAFragmentAddQuestion).viewModel
            val reportReason = feedbackData.reportReason
            val otherReasonDetails = feedbackData.otherReasonDetails
            // Kind 2 returns as soon as the coroutine is launched. The feedback, with its reason
            // and details, is submitted inside FeedbackSubmitTask on the view model's scope.
            viewModel.viewModelScope.launch(
                block = FeedbackSubmitTask(
                    viewModel,
                    false,
                    reportReason,
                    otherReasonDetails
                )
            )
            Unit
        }

        3 -> {
            val key = value as String
            val content = captured as org.json.JSONObject
            try {
                // Kind 3 turns one key of the captured JSONObject into a pair. For example,
                // {"a":"x"} with key "a" gives ("a", "x"). Values of other types, such as Long or
                // Double, give null, and so does any exception.
                val value2 = content.opt(key)
                when (value2) {
                    is String -> content.getString(key)
                    is Int -> content.getInt(key)
                    is BigDecimal -> value2.toDouble()
                    is Boolean -> content.getBoolean(key)
                    is org.json.JSONObject -> content.getJSONObject(key)
                    is JSONArray -> content.getJSONArray(key)
                    else -> null
                }?.let {
                    key to it
                }
            } catch (e: Throwable) {
                null
            }
        }

        4 -> {
            val parameters = value as JsonObjectBuilder

            val ad = captured as Ad
            // Kind 4 copies the captured ad's network, DSP, unit id and unit extras into the
            // builder.
            parameters.hasValue("network_name", ad.networkName)
            parameters.hasValue("dsp_name", ad.dsp)
            parameters.hasValue("ad_unit_id", ad.adUnit.uid)
            parameters.hasObject("credentials", ad.adUnit.extra)
            Unit
        }

        5 -> {
            val parameters2 = value as JsonObjectBuilder

            val adUnitInfo = captured as AdUnitInfo
            // Any exception ends kind 5 quietly, and fields added before it stay in the builder.
            try {
                parameters2.hasValue("network_name", adUnitInfo.demandId)
                parameters2.hasValue("ad_load_state", adUnitInfo.status)
                parameters2.hasValue("bidding", adUnitInfo.bidType == BidType.RTB.code)
                // Latency is (finish − start) / 1000, and it is null if either timestamp is null.
                parameters2.hasValue(
                    "latency", adUnitInfo.fillStartTs?.let { start ->
                        adUnitInfo.fillFinishTs?.let { end ->
                            end - start
                        }?.div(1000)
                    })
                parameters2.hasValue("error", adUnitInfo.errorMessage)
                parameters2.hasObject("credentials", JSONObject(adUnitInfo.ext ?: ""))
            } catch (e: Throwable) {
            }
            Unit
        }

        6 -> {
            val clickTrackListener = value as UnifiedAdCallbackClickTrackListener
            val adController = captured as n1_2
            // Kind 6 hands the click listener, together with values read from the captured object,
            // to the tracker that W0_2.c() returns.
            val tracker = W0_2.c()
            val adObject = adController.a
            tracker.e(adObject.a, adObject, adObject.r, clickTrackListener)
            Unit
        }

        7 -> {
            val date = value as Date
            val replayIntegration = captured as ReplayIntegration
            // Kind 7 reads the captured integration's m separately for each step, and each step is
            // skipped while m is null.
            replayIntegration.m?.let {
                val captureStrategy = it as io.sentry.android.replay.capture.e
                captureStrategy.o(captureStrategy.j()!! + 1)
            }
            replayIntegration.m?.let {
                (it as io.sentry.android.replay.capture.e).p(date)
            }
            Unit
        }

        8 -> {
            val throwable = value as Throwable
            // Kind 8 queues a ShowErrorAction for the throwable, which runs once the lifecycle
            // bound to the captured layout is resumed.
            AppLogger.bindLifecycle(captured as ConstraintLayout)
                .launchWhenResumed(ShowErrorAction(throwable))
            Unit
        }

        9 -> {
            val auctionParamSource: AdAuctionParamSource = value as AdAuctionParamSource
            // Kind 9 takes the activity from the captured source and the ad unit from the
            // argument, and returns the call's result.
            org.bidon.vungle.impl.f_2(
                (captured as AdAuctionParamSource).activity,
                auctionParamSource.adUnit
            )
        }

        else -> {
            // Every other kind, including 10, invokes the captured function with the argument as a
            // View.
            val view = value as View
            (captured as (View) -> Any?).invoke(view)
            Unit
        }
    }
}
