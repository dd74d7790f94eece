/*
 * Runs one of many unrelated no-argument bodies, chosen by kind on every call, with target as the
 * single captured value cast to whatever that body expects. The bodies build log messages, resume
 * a suspended coroutine, finish activities, fetch or forward view-model store owners, create HTTP
 * service clients, add an overlay view and build a video encoder format. Any kind without its own
 * branch falls to the else branch with the target. A target of the wrong type for its kind fails
 * with ClassCastException at the cast.
 */
package app.fulltext

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import app.auth.AuthServiceProvider
import auth.OkHttpFactory
import app.detail.DetailFragment
import app.detail.DetailScreen
import app.detail.DetailViewModel
import app.detail.loadDetailContent
import app.gsonconverter.GsonConverter
import app.httpclient.RetrofitBuilder
import logging.DebugLog
import qa.citation.FeedbackState
import app.recognition.RecognitionFragment
import app.titles.ui.refreshWatchLaterAction
import app.ui.bindLifecycle
import app.video.EncoderHolder
import com.google.gson.Gson
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.features.common.network.AuthApiService
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.list_recognitions.ListFragment
import com.sylerel.medical.app.ui.features.search_by_images.network.ApiImageClassifyService
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import io.sentry.l1_2
import java.util.Objects
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch

/** Grouped no-argument lambdas; [kind] selects the body, [target] is the captured value. */
class DispatchLambda(
    val target: Any?,
    val kind: Int
) : Function0<Any?> {

    /**
     * The body is evaluated again on every call, so kinds 6 and 22 create a new client and
     * Retrofit instance each time.
     */
    override fun invoke(): Any? = when (this.kind) {
        // Kinds 0, 1 and 8 only return message text and have no side effect.
        0 -> "openFTS - name:" + FtsDatabase.databaseName() + ",  m_fts?.close() failed"
        1 -> "query uri" + (target as Uri?)
        2 -> {
            val cont = target as CancellableContinuation<Unit>
            if (DebugLog.isLoggable(Log.DEBUG)) cont.isActive
            val isActive = cont.isActive
            // Resuming only while active skips continuations that are already cancelled or
            // completed.
            if (isActive)
                cont.resume(Unit)
            Unit
        }

        // Kinds 3, 25 and 26 finish their activity and remove its task.
        3 ->
            (target as DetailActivity).finishAndRemoveTask()
        4 -> {
            // The view model is scoped to the hosting activity, so fragments of one activity share
            // an instance; requireActivity throws if the fragment is not attached.
            val ctx: FragmentActivity = (this.target as DetailFragment).requireActivity()
            ViewModelProvider(ctx).get(DetailViewModel::class.java)
        }
        5 -> {
            (this.target as DetailScreen).lifecycleScope.launch {
                loadDetailContent()
            }
            Unit
        }

        6 -> {
            val okHttpClient = OkHttpFactory.okHttpClient()
            val retrofit = RetrofitBuilder().apply {
                baseUrl((target as AuthServiceProvider).baseUrl)
                // A null client fails here with the message "client == null" before it is
                // assigned.
                Objects.requireNonNull(okHttpClient, "client == null")
                client = okHttpClient
                addConverterFactory(GsonConverter(Gson()))
            }.build()
            retrofit.create(AuthApiService::class.java) as AuthApiService

        }

        // Kinds 7, 9 and 21 invoke the captured function and cast its result, which may be null;
        // kinds 11, 17 and 24 do the same through a nested DispatchLambda.
        7 -> (target as Function0<*>).invoke() as ViewModelStoreOwner?
        8 -> "renderFeedback state: " + (target as FeedbackState?) + "}"
        9 -> (target as Function0<*>).invoke() as ViewModelStoreOwner?

        10 -> this.target as QAListFragment?

        11 ->
            (target as DispatchLambda).invoke() as ViewModelStoreOwner?

        12 -> com.appodeal.ads.analytics.breadcrumbs.c_2((target as com.appodeal.ads.x2_2).h(), "statsRequest")

        // The target is invoked only for its effect; its result is dropped and Unit is returned.
        13 -> {
            (target as com.appodeal.ads.m1_2).invoke()
            Unit
        }

        14 -> with(target as com.appodeal.ads.nativead.a_2) {
            com.appodeal.ads.n0_2(this, b_4, d, f, g_3)
        }

        15 -> {
            val container = target as com.appodeal.ads.nativead.d
            val context = container.context
            // Builds a RelativeLayout that fills the container, inset by the same margin on every
            // side, then adds it to the container and returns it.
            RelativeLayout(context).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                ).apply {
                    val margin = com.appodeal.ads.nativead.e.a
                    setMargins(
                        margin,
                        margin,
                        margin,
                        margin,
                    )
                }
                background = StateListDrawable().apply {
                    alpha = 100
                    // The pressed state goes in before the empty state set, because the empty set
                    // matches every state and StateListDrawable uses the first match.
                    addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Color.TRANSPARENT))
                    addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
                }
            }.also {
                container.addView(it)
            }
        }

        16 ->
            target as ListFragment?

        17 ->
            (target as DispatchLambda).invoke() as ViewModelStoreOwner?

        18 ->
            (target as io.sentry.android.replay.capture.e).h

        // The captured executor is used when present; only a null target creates a new
        // single-thread scheduler.
        19 -> target as ScheduledExecutorService? ?: Executors.newSingleThreadScheduledExecutor(
            io.sentry.z_2(3)
        )
        20 -> {
            val holder = target as EncoderHolder
            val logger = (holder.options as io.sentry.B1_2).logger
            val config = holder.config as io.sentry.android.replay.video.a_2

            // Starts from the configured bitrate and clamps it to the codec's reported range, so
            // 10,000,000 against a range of 64,000 to 8,000,000 becomes 8,000,000.
            var bitrate = config.e
            try {
                val codecInfo =
                    (holder.codec as MediaCodec).codecInfo.getCapabilitiesForType(
                        config.f
                    )
                val videoCapabilities =
                    codecInfo.videoCapabilities
                if (!videoCapabilities.bitrateRange.contains(bitrate)) {
                    logger.i(
                        l1_2.DEBUG,
                        "Encoder doesn't support the provided bitRate: $bitrate, the value will be clamped to the closest one"
                    )
                    bitrate = videoCapabilities.bitrateRange.clamp(bitrate)
                }
            } catch (t: Throwable) {
                // If the codec capabilities cannot be read, the failure is logged and the bitrate
                // stays unclamped.
                logger.f(l1_2.DEBUG, "Could not retrieve MediaCodec info", t)
            }

            // The surface color format means frames come in through an input surface, not byte
            // buffers; the frame rate is set as a float and a key frame is requested every 6
            // seconds.
            MediaFormat.createVideoFormat(config.f, config.b, config.c).apply {
                setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                )
                setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                setFloat(MediaFormat.KEY_FRAME_RATE, config.d.toFloat())
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 6)
            }
        }

        21
        -> {
            (target as Function0<*>).invoke() as ViewModelStoreOwner?
        }

        22 -> {
            val okHttpClient = OkHttpFactory.okHttpClient()
            RetrofitBuilder().apply {
                // The base URL is read from the app config on every call.
                baseUrl(com.appodeal.ads.utils.reflection.AppAccess.app().config().imageClassify.baseUrl())
                Objects.requireNonNull(okHttpClient, "client == null")
                client = okHttpClient
                addConverterFactory(GsonConverter(Gson()))
            }.build().create(ApiImageClassifyService::class.java) as ApiImageClassifyService
        }

        // Kinds 10, 16 and 23 return the target itself, which may be null.
        23 -> target as RecognitionFragment?

        24 -> (target as DispatchLambda).invoke() as ViewModelStoreOwner?

        25 ->
            (target as GalleryActivity).finishAndRemoveTask()

        26 ->
            (target as ItemsListActivity).finishAndRemoveTask()
        27 ->
            with(target as ConstraintLayout) {
                // The refresh is launched through the lifecycle that bindLifecycle returns for
                // this layout, and the branch returns Unit without waiting.
                bindLifecycle().launchWhenResumed {
                    refreshWatchLaterAction()
                }
                Unit
            }

        else ->
            org.bidon.applovin.impl.c_2(target as org.bidon.applovin.impl.e)
    }
}
