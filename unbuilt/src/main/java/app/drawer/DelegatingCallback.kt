/*
 * Bundles many single-method callbacks into one class that holds two captured values and an
 * integer selector. Each interface method casts first and second to the types its target expects
 * and forwards them, with the callback's own arguments, to one static helper. Methods that serve
 * several uses (create, execute, get, invoke, then) read selector to pick the helper, and any
 * selector value they do not list goes to their else branch. The selector and the two values must
 * match at construction, because a mismatch fails only when the callback fires, with a
 * ClassCastException.
 */
package app.drawer

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MenuItem
import android.view.View
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt
import com.appodeal.consent.ConsentForm
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.OnConsentFormLoadSuccessListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.TracksInfo
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.sylerel.medical.app.ads.adsnetworks.admob.RewardedAdsHelperAdMob
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.soft24hours.dictionaries.dictionary6.R
import io.bidmachine.AdRequest
import io.bidmachine.ApiRequest
import io.bidmachine.BidMachine
import io.bidmachine.NetworkAdUnit
import io.bidmachine.ads.networks.gam.GAMLoader
import io.bidmachine.ads.networks.gam.InternalGAMAd
import io.bidmachine.ads.networks.gam_dynamic.y_2
import io.bidmachine.utils.BMError
import io.bidmachine.utils.lazy.LazyValue
import java.net.URLConnection
import kotlinx.coroutines.Deferred

/**
 * Forwards the callbacks of several listener interfaces to the static helper
 * picked by [selector], passing along the two captured values [first] and [second].
 */
class DelegatingCallback(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val selector: Int
) : OnApplyWindowInsetsListener,
    NavigationView.OnNavigationItemSelectedListener,
    CallbackToFutureAdapter.Resolver<Any?>,
    OnConsentFormLoadSuccessListener,
    SynchronizationGuard.CriticalSection<Any?>,
    ListenerSet.Event<Any?>,
    ListenerSet.IterationFinishedEvent<Any?>,
    DefaultTrackSelector.TrackInfo.Factory<Any?>,
    Continuation<Any?, Any?>,
    OnUserEarnedRewardListener,
    LazyValue<Any?>,
    io.bidmachine.media3.common.util.ListenerSet.Event<Any?> {

    /**
     * Resolver form: first must be a Deferred, and second goes to the helper along with the
     * completer. The returned value is what CallbackToFutureAdapter uses as the future's debug
     * label.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? =
        CoroutineAdapterKt.a(first as Deferred<Any?>, second, completer)

    /**
     * TrackInfo.Factory form: selector 16 expects second to be an IntArray, and any other selector
     * expects a String. The renderer index, group and per-track support array pass through
     * unchanged.
     */
    override fun create(rendererIndex: Int, group: TrackGroup, formatSupport: IntArray): List<Any?> =
        when (selector) {
            16 -> DefaultTrackSelector.a(first as DefaultTrackSelector.Parameters, second as IntArray, rendererIndex, group, formatSupport)
            else -> DefaultTrackSelector.d(first as DefaultTrackSelector.Parameters, second as String, rendererIndex, group, formatSupport)
        }

    /**
     * CriticalSection form, run while the synchronization guard is held: selector 4 expects an
     * Iterable as second, and any other selector expects a HashMap.
     */
    override fun execute(): Any? = when (selector) {
        4 -> Uploader.e(first as Uploader, second as Iterable<*>)
        else -> Uploader.h(first as Uploader, second as HashMap<*, *>)
    }

    /**
     * LazyValue form: selectors 21 to 27 each need their own pair of types. Any other value,
     * including one below 21, reaches the last branch, which needs a BMError as second. For
     * example, selector 24 needs a Throwable and a URLConnection.
     */
    override fun get(): Any? = when (selector) {
        21 -> AdRequest.a(first as String, second as Double)
        22 -> AdRequest.g(first as AdRequest<*, *>, second as LazyValue<*>)
        23 -> io.bidmachine.f_2.c_2.g(first as io.bidmachine.f_2.c_2, second as io.bidmachine.f_2)
        24 -> ApiRequest.a(first as Throwable, second as URLConnection)
        25 -> BidMachine.b(first as String, second as List<*>)
        26 -> GAMLoader.e(first as NetworkAdUnit, second as InternalGAMAd)
        27 -> y_2.d(first as y_2, second as String)
        else -> io.bidmachine.displays.d.a_2.c(first as io.bidmachine.displays.d.a_2, second as BMError)
    }

    /**
     * ListenerSet.Event form, called once for each registered listener. For selectors 6 to 15,
     * first is the event time and second the payload. A value not listed, such as 8, takes the
     * else branch, which casts all three to the analytics types under the bidmachine media3
     * package.
     */
    override fun invoke(listener: Any?) {
        when (selector) {
            6 -> DefaultAnalyticsCollector.B(first as AnalyticsListener.EventTime, second as AudioAttributes, listener as AnalyticsListener)
            7 -> DefaultAnalyticsCollector.q0(first as AnalyticsListener.EventTime, second as PlaybackParameters, listener as AnalyticsListener)
            9 -> DefaultAnalyticsCollector.i0(first as AnalyticsListener.EventTime, second as TracksInfo, listener as AnalyticsListener)
            10 -> DefaultAnalyticsCollector.S(first as AnalyticsListener.EventTime, second as Player.Commands, listener as AnalyticsListener)
            11 -> DefaultAnalyticsCollector.n(first as AnalyticsListener.EventTime, second as TrackSelectionParameters, listener as AnalyticsListener)
            12 -> DefaultAnalyticsCollector.t(first as AnalyticsListener.EventTime, second as List<*>, listener as AnalyticsListener)
            13 -> DefaultAnalyticsCollector.G(first as AnalyticsListener.EventTime, second as DeviceInfo, listener as AnalyticsListener)
            14 -> DefaultAnalyticsCollector.d0(first as AnalyticsListener.EventTime, second as Metadata, listener as AnalyticsListener)
            15 -> DefaultAnalyticsCollector.N(first as AnalyticsListener.EventTime, second as VideoSize, listener as AnalyticsListener)
            else -> io.bidmachine.media3.exoplayer.analytics.DefaultAnalyticsCollector.k(
                first as io.bidmachine.media3.exoplayer.analytics.AnalyticsListener.EventTime,
                second as io.bidmachine.media3.common.Player.Commands,
                listener as io.bidmachine.media3.exoplayer.analytics.AnalyticsListener
            )
        }
    }

    /**
     * Inset listener: first must be the drawer slider view and second a Context, which is used
     * only to read the padding dimension.
     */
    override fun onApplyWindowInsets(view: View, compat: WindowInsetsCompat): WindowInsetsCompat {
        val sliderView = first as MaterialDrawerSliderView
        val context = second as Context
        // The Rect is created on the first pass and reused afterwards, so later passes only
        // overwrite its four edges.
        if (sliderView.i == null) {
            sliderView.i = Rect()
        }
        sliderView.i?.set(
            compat.systemWindowInsetLeft, compat.systemWindowInsetTop,
            compat.systemWindowInsetRight, compat.systemWindowInsetBottom
        )
        // Padding changes only while v is null. The top edge is padded only when y is null, and
        // the bottom edge only when there is no sticky footer. For example, a dimension of 8 px
        // with a top inset of 24 px gives a top padding of 32 px.
        if (sliderView.v == null) {
            if (sliderView.y == null) {
                val recyclerView: View = sliderView.recyclerView
                val paddingTop = context.resources.getDimensionPixelSize(R.dimen.material_drawer_padding_top_bottom) +
                    compat.systemWindowInsetTop
                recyclerView.setPadding(recyclerView.paddingLeft, paddingTop, recyclerView.paddingRight, recyclerView.paddingBottom)
            }
            // This setPadding keeps the other three sides as they stand, so a top value set just
            // above survives this bottom update.
            if (sliderView.stickyFooterView == null) {
                val recyclerView: View = sliderView.recyclerView
                val paddingBottom = context.resources.getDimensionPixelSize(R.dimen.material_drawer_padding_top_bottom) +
                    compat.systemWindowInsetBottom
                recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, paddingBottom)
            }
        }
        // Drawing is skipped while h is null. The invalidate on the next animation frame makes the
        // view redraw using the stored insets.
        sliderView.setWillNotDraw(sliderView.h == null)
        ViewCompat.postInvalidateOnAnimation(sliderView)
        // The optional callback k receives the same insets, and they are then returned exactly as
        // received, not consumed.
        sliderView.k?.invoke(compat)
        return compat
    }

    /**
     * Consent form loaded: first must be an Activity and second the dismissal listener, and the
     * loaded form is handed on with them.
     */
    override fun onConsentFormLoadSuccess(form: ConsentForm) {
        ConsentManager.a(first as Activity, second as OnConsentFormDismissedListener, form)
    }

    /**
     * The helper's Boolean becomes the selection result, which NavigationView uses to decide
     * whether to show the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean =
        NavigationUI.a(first as NavController, second as NavigationView, item)

    /**
     * first must be a one-argument function, and it is passed with the helper instance and the
     * earned reward.
     */
    override fun onUserEarnedReward(item: RewardItem) {
        RewardedAdsHelperAdMob.handleUserEarnedReward(first as (Any?) -> Unit, second as RewardedAdsHelperAdMob, item)
    }

    /**
     * Task continuation: selector 18 expects a HashMap as second, and any other selector expects a
     * Task. The finished task is passed last, and the helper's return value becomes the result of
     * the continuation.
     */
    override fun then(task: Task<Any?>): Any? = when (selector) {
        18 -> ConfigFetchHandler.d(first as ConfigFetchHandler, second as HashMap<*, *>, task)
        else -> ConfigRealtimeHttpClient.a(first as ConfigRealtimeHttpClient, second as Task<*>, task)
    }

    /**
     * IterationFinishedEvent form, called for each listener with the flags gathered in that
     * iteration. It ignores selector, so first and second must be the collector and the player.
     */
    override fun invoke(listener: Any?, flags: FlagSet) {
        DefaultAnalyticsCollector.T(first as DefaultAnalyticsCollector, second as Player, listener as AnalyticsListener, flags)
    }
}
