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

/**
 * Runs one of several callbacks chosen by selector. target and extra are cast to whatever each
 * branch needs.
 */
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
                // Only expanded items are collapsed. Their sub-items are added to the count, and
                // the parent is recorded once because ArraySet ignores duplicates.
                if (fastAdapterItem.expanded) {
                    fastAdapterItem.expanded = false
                    val listener = target as ExpandableCountdownListener
                    listener.count += fastAdapterItem.subItems.size
                    val parentAdapter = extra as ListItem
                    (listener.items as ArraySet<ListItem>).add(parentAdapter)
                }
            }

            1 -> {
                val data = value as PendingDynamicLinkData?
                val link = data?.link ?: (target as Intent).data
                val activity = extra as DeepLinkActivity
                if (DebugLog.isLoggable(3)) {
                    Objects.toString(link)
                }
                // Each page is registered with its ordinal as the match code, so a match indexes
                // values() directly. -1 means no page matched.
                val matcher = UriMatcher(-1)
                for (page in DeepLinkPage.values()) {
                    matcher.addURI("links.example", page.path, page.ordinal)
                }
                val bundle = Bundle()
                if (link != null) {
                    val match = matcher.match(link)
                    // Unmatched links fall back to HOME at index 0.
                    var page = DeepLinkPage.HOME
                    var pageIndex = 0
                    if (match != -1) {
                        page = DeepLinkPage.values()[match]
                        pageIndex = match
                    }
                    bundle.putInt("link", pageIndex)
                    val ordinal = page.ordinal
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            // Requires at least three path segments: index 1 is the language and
                            // index 2 the URL-encoded page. Fewer segments throw
                            // IndexOutOfBoundsException.
                            val pathSegments = link.pathSegments
                            bundle.putString("page_lang_code", pathSegments[1])
                            bundle.putString(
                                "page_internal_url",
                                URLDecoder.decode(pathSegments[2], StandardCharsets.UTF_8.toString()),
                            )
                        }
                    } else {
                        bundle.putString("saleid", link.lastPathSegment)
                    }
                }
                DebugLog.isLoggable(3)
                // Read the target page back from the bundle
                var page = DeepLinkPage.HOME
                val pageIndex = bundle.getInt("link", -1)
                // A missing key reads as -1, which fails the bounds check and keeps HOME.
                if (pageIndex > -1 && pageIndex < DeepLinkPage.values().size) {
                    page = DeepLinkPage.values()[pageIndex]
                }
                if (DebugLog.isLoggable(3)) {
                    Objects.toString(page)
                }
                when (page.ordinal) {
                    0 -> activity.startActivity(Intent(activity, FirstPrepare::class.java))
                    1 -> {
                        val saleId = bundle.getString("saleid")
                        activity.startActivity(PremiumIntents.createIntent(activity, "from_deep_link", saleId))
                    }
                    2 -> {
                        val langCode = bundle.getString("page_lang_code")
                        val internalUrl = bundle.getString("page_internal_url")
                        val intent = Intent(activity, FirstPrepare::class.java)
                        if (langCode != null) {
                            intent.putExtra("lang_code", langCode)
                        }
                        if (internalUrl != null) {
                            intent.putExtra("page_internal_url", internalUrl)
                        }
                        activity.startActivity(intent)
                    }
                }
                // Finishes in every case, including page ordinals with no branch above.
                activity.finish()
            }

            2 -> {
                val videoAsset = value as MediaAssets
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
                // Drains queued items one at a time, rereading t for each and sleeping 100 ms in
                // between. The final capture uses the last t read.
                var item = queue.removeFirstOrNull() as k_2?
                var quality = processingCapture.t
                while (item != null) {
                    k_2.b(item, quality)
                    item = queue.removeFirstOrNull() as k_2?
                    quality = processingCapture.t
                    Thread.sleep(100)
                }
                if (capture is k_2) {
                    k_2.b(capture, quality)
                    val endTimestamp = capture.a.w
                    (extra as SwitchLambda)(endTimestamp)
                }
            }

            4 -> {
                val recordingEvent = value as io.sentry.rrweb.b
                // Keeps only events whose c is at or after the target date in milliseconds.
                if (recordingEvent.c >= (target as Date).time) {
                    (extra as ArrayList<io.sentry.rrweb.b>).add(recordingEvent)
                }
            }

            5 -> {
                val capture = value as m_2
                if (capture is k_2) {
                    k_2.b(capture, (target as q_2).t)
                }
                // The file is cleaned up whether or not the capture is a k_2.
                DeviceState.cleanUpFile(extra as File)
            }

            6 -> {
                val clickedView = value as View
                val position = (target as ResultViewHolder).bindingAdapterPosition
                // NO_POSITION means the holder is not currently bound, so the click is ignored.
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
