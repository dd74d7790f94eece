/*
 * Bundles several unrelated one-argument callbacks into a single class, with the selector choosing
 * the branch and target and extra carrying what that branch captured. Each branch casts value,
 * target and extra to its own types, so a selector must be paired with matching objects. Selector
 * 1 has no case of its own and falls to the else branch, and every branch returns Unit.
 */
package app.model

import android.content.Intent
import android.content.UriMatcher
import android.os.Bundle
import android.view.View
import androidx.collection.ArraySet
import androidx.recyclerview.widget.RecyclerView
import app.imagesearch.ResultViewHolder
import app.imagesearch.ResultsAdapter
import app.itemslist.MainScreenViewModel
import app.media.ListItem
import app.media.LoadingState
import com.appodeal.ads.MediaAssets
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.sylerel.medical.app.ui.deeplinks.DeepLinkActivity
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import deeplink.DeepLinkPage
import errorutils.DeviceState
import io.sentry.android.replay.capture.i_2
import io.sentry.android.replay.capture.k_2
import io.sentry.android.replay.capture.m_2
import io.sentry.android.replay.capture.q_2
import logging.DebugLog
import premium.PremiumIntents
import selection.SelectableItem
import java.io.File
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.Objects
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CallbackLambda(
    val target: Any,
    val extra: Any?,
    val selector: Int,
) : (Any?) -> Any? {
    override operator fun invoke(value: Any?): Any? {
        when (selector) {
            0 -> {
                val fastAdapterViewHolderItem = value as LoadingState
                val fastAdapterItem = fastAdapterViewHolderItem as SelectableItem
                // Only expanded items are collapsed; each collapse adds the item's sub-item count
                // to the listener and records the parent in the listener's items, which must be an
                // ArraySet by this point.
                if (fastAdapterItem.expanded) {
                    fastAdapterItem.expanded = false
                    val listener = target as ExpandableCountdownListener
                    listener.count += fastAdapterItem.subItems.size
                    val parent = extra as ListItem
                    (listener.items as ArraySet<ListItem>).add(parent)
                }
            }

            2 -> {
                val videoAsset = value as MediaAssets
                // Copies the icon, main image and video from the supplied assets onto the native
                // ad's assets, then invokes the extra callback.
                val mediaAssets = (target as com.appodeal.ads.nativead.a_2).b_4.mediaAssets
                mediaAssets.icon = videoAsset.icon
                mediaAssets.mainImage = videoAsset.mainImage
                mediaAssets.video = videoAsset.video
                (extra as io.sentry.android.replay.capture.b).invoke()
            }

            3 -> {
                val capture = value as m_2
                val processingCapture = target as i_2
                val queue = processingCapture.w
                // Drains the queued captures first, rereading t before each item so that a change
                // during the drain applies to later items, and pauses 100 ms between items.
                var item = queue.removeFirstOrNull() as k_2?
                var quality = processingCapture.t
                while (item != null) {
                    k_2.b(item, quality)
                    item = queue.removeFirstOrNull() as k_2?
                    quality = processingCapture.t
                    Thread.sleep(100)
                }
                // Only a k_2 capture is processed, and its end timestamp is then handed to the
                // extra SwitchLambda.
                if (capture is k_2) {
                    k_2.b(capture, quality)
                    val endTimestamp = capture.a.w
                    (extra as SwitchLambda)(endTimestamp)
                }
            }

            4 -> {
                val recordingEvent = value as io.sentry.rrweb.b
                // Keeps events at or after the cutoff; for example, a cutoff of 1000 keeps c =
                // 1000 and drops c = 999.
                if (recordingEvent.c >= (target as Date).time) {
                    (extra as ArrayList<io.sentry.rrweb.b>).add(recordingEvent)
                }
            }

            5 -> {
                val capture = value as m_2
                if (capture is k_2) {
                    k_2.b(capture, (target as q_2).t)
                }
                // The file is cleaned up whether or not the capture was a k_2.
                DeviceState.cleanUpFile(extra as File)
            }

            6 -> {
                val clickedView = value as View
                val position = (target as ResultViewHolder).bindingAdapterPosition
                // NO_POSITION means the holder is no longer bound to an item, so the click is
                // ignored instead of indexing into items.
                if (position != RecyclerView.NO_POSITION) {
                    val adapter = extra as ResultsAdapter
                    adapter.onEntityClick(adapter.items[position])
                }
            }

            else -> {
                val subCat = value as Int?
                val tag = (target as MainScreenViewModel).logTag
                DebugLog.isLoggable(3)
                (extra as Continuation<Int?>).resume(subCat)
            }
        }
        return Unit
    }
}
