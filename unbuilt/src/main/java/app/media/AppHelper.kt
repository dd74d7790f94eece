/*
 * Gathers unrelated helpers: a manual HTTP redirect resolver, a sparse-array floor lookup, enum
 * lookups by id or string, a mapping from logging levels to logcat priorities, and a depth-first
 * search over nested selectable items. An instance also serves as a command argument checker and
 * as a logger factory that hands out no-op sinks. It ignores ad network initialization callbacks,
 * turns parsed SVG documents into drawables for Glide, and builds UI models from stored image
 * recognition records. The only instance state is loggerType, which is read on every call to the
 * two log methods to pick the output.
 */
package app.media

import app.adapter.ParentAdapter
import app.audio.AudioState
import app.data.photo.LoadImageContinuation
import app.data.photo.DalriDexEntity
import app.data.photo.SearchPresenter
import app.detail.MediaCategory
import app.fulltext.PlaylistType
import app.items.SelectableParentItem
import app.logging.LogSink
import app.logging.nop.NoOpLogSink
import app.dalridex.EntityClassificationUi
import app.dalridex.FulltextSearchUi
import app.dalridex.RecognitionResult
import app.dalridex.SearchState
import app.qa.model.DateFormatter
import app.rules.AllowedNames
import app.rules.CommandRules
import app.select.FindResult
import app.select.ViewListener
import app.svg.SvgDocument
import app.util.AppLogger
import app.util.StringFormatter
import com.appodeal.ads.AdNetworkInitializationListener
import com.appodeal.ads.AdUnitParams
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.utils.reflection.AppAccess
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.sylerel.medical.app.data.databases.RepoItems
import com.soft24hours.dictionaries.dictionary6.R
import android.graphics.drawable.PictureDrawable
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import java.net.HttpURLConnection
import java.net.URL
import java.net.URI
import java.util.Date
import java.util.logging.Level
import org.slf4j.ILoggerFactory

class AppHelper(
    val loggerType: Int
) : CommandRules,
    ResourceTranscoder<SvgDocument, PictureDrawable>,
    ILoggerFactory,
    AdUnitParams,
    AdNetworkInitializationListener {

    companion object {

        /**
         * A null connection is skipped. Any error from disconnect is logged and swallowed, so
         * resolveRedirects can call this on every exit path.
         */
        fun disconnect(httpURLConnection: HttpURLConnection?) {
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect()
                } catch (e: Throwable) {
                    AppLogger.logError("IntentLauncher", e)
                }
            }
        }

        // Follows HTTP redirects by hand and returns the final URL; on any failure the input is returned.
        // After 20 hops, as HttpURLConnection allows, the URL reached is returned unfollowed.
        fun resolveRedirects(
            url: String,
            hops: Int = 0,
        ): String {
            if (hops >= 20) return url
            var httpURLConnection: HttpURLConnection? = null
            try {
                val http = URL(url)
                val httpURLConnection2 = http.openConnection() as HttpURLConnection
                httpURLConnection = httpURLConnection2
                // Turning off automatic following lets each Location header be inspected and
                // counted against hops. The 500 ms timeouts make slow hosts throw, and the catch
                // below then returns the URL this call was given.
                httpURLConnection2.setInstanceFollowRedirects(false)
                httpURLConnection2.setConnectTimeout(500)
                httpURLConnection2.setReadTimeout(500)
                // Only these codes count as redirects. Any other code, including 200 or 304,
                // returns the URL that was requested.
                when (httpURLConnection2.getResponseCode()) {
                    301, 302, 303, 305, 307, 308 -> {
                        val headerField = httpURLConnection2.getHeaderField("Location")
                        // A redirect without a Location header ends the chain at the current URL.
                        if (TextUtils.isEmpty(headerField)) {
                            val string = http.toString()
                            disconnect(httpURLConnection2)
                            return string
                        }
                        // An absolute URL is followed with hops + 1, so a chain a -> b -> c
                        // returns c after three requests.
                        if (StringFormatter.isValidUrl(headerField)) {
                            disconnect(httpURLConnection2)
                            val redirected = resolveRedirects(headerField, hops + 1)
                            disconnect(httpURLConnection2)
                            return redirected
                        }
                        // URI throws on a malformed header, and that reaches the outer catch,
                        // which returns this call's url.
                        if (URI(headerField).getScheme() == null) {
                            // Relative location: resolve it against the requested URL
                            val string2 = try {
                                URL(http, headerField).toString()
                            } catch (e: java.lang.Exception) {
                                AppLogger.logError("IntentLauncher", e)
                                disconnect(httpURLConnection2)
                                return headerField
                            }
                            // If the resolved string is blank, control falls through and the raw
                            // header is returned.
                            if (string2.trim { it <= ' ' }.length != 0) {
                                disconnect(httpURLConnection2)
                                val redirected = resolveRedirects(string2, hops + 1)
                                disconnect(httpURLConnection2)
                                return redirected
                            }
                        }
                        // Reached when a header has a scheme that isValidUrl rejects; such a
                        // header is returned as-is without being requested.
                        disconnect(httpURLConnection2)
                        return headerField
                    }
                    else -> {
                        val string3 = http.toString()
                        disconnect(httpURLConnection2)
                        return string3
                    }
                }
            } catch (e: Throwable) {
                // The finally block still disconnects the connection if logging itself throws.
                try {
                    AppLogger.logError("IntentLauncher", e)
                } finally {
                    disconnect(httpURLConnection)
                }
                return url
            }
        }

        // Index of the key, or of the nearest smaller key when the key is absent.
        fun floorIndexOfKey(array: SparseArray<*>, key: Int): Int {
            val index = array.indexOfKey(key)
            // When the key is absent, indexOfKey returns minus the insertion point minus one;
            // inv() recovers the insertion point. For keys [10, 20, 30], key 25 gives -3, then 2,
            // then 1 (key 20). Key 5 gives -1, so keys below the smallest map to -1.
            return if (index < 0) index.inv() - 1 else index
        }

        /**
         * Linear scan in which the first entry with a matching id wins; an unknown id throws
         * NoSuchElementException.
         */
        fun categoryById(type: Int): MediaCategory {
            for (mediaCategory in MediaCategory.entries) {
                if (mediaCategory.id == type) {
                    return mediaCategory
                }
            }
            throw java.util.NoSuchElementException("Collection contains no element matching the predicate.")
        }

        /**
         * Only these exact strings are accepted; anything else throws a plain Exception naming the
         * type.
         */
        fun playlistTypeOf(type: String): PlaylistType {
            return when (type) {
                "favorites" -> PlaylistType.FAVORITES
                "history" -> PlaylistType.HISTORY
                "watch_later" -> PlaylistType.WATCH_LATER
                else -> throw Exception("unknown type: $type")
            }
        }

        // Maps java.util.logging levels to android.util.Log priorities.
        fun priorityFor(level: Level): Int {
            // SEVERE (1000) maps to 6 (ERROR), WARNING (900) to 5 (WARN) and INFO (800) to 4
            // (INFO). CONFIG (700) and FINE (500) map to 3 (DEBUG), and FINER and FINEST map to 2
            // (VERBOSE).
            val intValue = level.intValue()
            return if (intValue >= 800) {
                if (intValue >= 900) {
                    if (intValue >= 1000) 6 else 5
                } else {
                    4
                }
            } else if (intValue >= 500) {
                3
            } else {
                2
            }
        }

        /**
         * Depth-first search in which the first hit wins. The cast throws if parent is not a
         * SelectableParentItem, and a parent with hidden children yields not-found without
         * inspecting them. A direct match is returned only when selectAll is true, so with false
         * every call ends not-found. The predicate receives -1 as the list index, and
         * startListIndex is passed down unchanged.
         */
        fun findSubItemRecursive(
            lastParentAdapter: ParentAdapter,
            startListIndex: Int,
            parent: SelectableItem,
            predicate: ViewListener,
            selectAll: Boolean
        ): FindResult {
            val selectableParentItem = parent as SelectableParentItem
            if (selectableParentItem.childrenHidden) {
                return FindResult(false, null, null)
            }
            for (innerChild in selectableParentItem.children) {
                if (predicate.matches(lastParentAdapter, innerChild, -1) && selectAll) {
                    return FindResult(true, innerChild, null)
                }
                // A nested child's subtree is searched fully before the next sibling is looked at.
                if (innerChild is SelectableItem) {
                    val findResult = findSubItemRecursive(lastParentAdapter, startListIndex, innerChild, predicate, selectAll)
                    if (findResult.found) {
                        return findResult
                    }
                }
            }
            return FindResult(false, null, null)
        }
    }

    /**
     * Both the success and failure initialization outcomes are ignored.
     */
    override fun onInitializationFinished() {
    }

    override fun onInitializationFailed(loadingError: LoadingError) {
    }

    /**
     * Every name gets the same shared no-op sink, so loggers from this factory produce no output.
     */
    override fun c(name: String): LogSink {
        return NoOpLogSink.INSTANCE
    }

    /**
     * Only the presence of keys is checked, not their values: "open" with url mapped to null
     * passes. Any command not listed here passes.
     */
    override fun validateCommand(command: String, arguments: HashMap<String, Any?>): Boolean {
        return when (command) {
            "playVideo" -> arguments.containsKey("url")
            "open" -> arguments.containsKey("url")
            "setOrientationProperties" -> arguments.containsKey("allowOrientationChange") && arguments.containsKey("forceOrientation")
            "useCustomClose" -> arguments.containsKey("useCustomClose")
            "setResizeProperties" -> arguments.containsKey("width") && arguments.containsKey("height") && arguments.containsKey("offsetX") && arguments.containsKey("offsetY") && arguments.containsKey("customClosePosition") && arguments.containsKey("allowOffscreen")
            else -> true
        }
    }

    override fun isAllowed(name: String): Boolean {
        return AllowedNames.items.contains(name)
    }

    /**
     * Drops the first 8 characters, so "abcdefghij" becomes "ij"; input shorter than 8 throws
     * StringIndexOutOfBoundsException.
     */
    override fun trimPrefix(value: String): String {
        return value.substring(8)
    }

    // Type 11 writes to standard output, every other type to logcat.
    fun log(level: Level, msg: String) {
        // Console output prints even Level.OFF messages, while logcat skips them; logcat entries
        // use the tag "EventBus".
        when (loggerType) {
            11 -> System.out.println("[$level] $msg")
            else -> if (level != Level.OFF) {
                Log.println(priorityFor(level), "EventBus", msg)
            }
        }
    }

    /**
     * On logcat the stack trace is appended after a newline, so message and trace form one entry.
     */
    fun log(level: Level, msg: String, th: Throwable) {
        when (loggerType) {
            11 -> {
                val out = System.out
                out.println("[$level] $msg")
                th.printStackTrace(out)
            }
            else -> if (level != Level.OFF) {
                Log.println(priorityFor(level), "EventBus", msg + "\n" + Log.getStackTraceString(th))
            }
        }
    }

    /**
     * An entityId of -1 skips the database lookup and leaves name null and titleId -1. The
     * percentage is truncated, so 0.876 gives 87 and "87%". The last flag is true from 0.8 upward.
     */
    suspend fun buildHistoryItem(classification: LoadImageContinuation): EntityClassificationUi {
        val nullableName = if (classification.entityId == -1) {
            Pair(null, -1)
        } else {
            val databaseTitle = RepoItems.getTitleByEntityId(classification.entityId)
            Pair(databaseTitle.getDefinition(), databaseTitle.getId())
        }
        val (name, titleId) = nullableName
        val percent = (classification.confidence * 100).toInt()
        return EntityClassificationUi(
            classification.id,
            classification.label,
            classification.description,
            titleId,
            name,
            classification.confidence,
            "$percent%",
            classification.details,
            classification.confidence >= 0.8f
        )
    }

    /**
     * A null searchType gives a null state, and any type other than DEFAULT's string is parsed by
     * AudioState.parse. The DEFAULT string gives DEFAULT only when a query exists, otherwise null.
     */
    suspend fun buildSearchResult(searchResult: DalriDexEntity, classifications: List<LoadImageContinuation>, fulltextSearchResult: SearchPresenter?): RecognitionResult {
        val searchType = searchResult.searchType
        val searchState = if (searchType == null) {
            null
        } else if (searchType != SearchState.DEFAULT.toString()) {
            AudioState.parse(searchType)
        } else if (searchResult.query == null) {
            null
        } else {
            SearchState.DEFAULT
        }
        // Error text is set only for failed results; a missing message falls back to a localized
        // resource string.
        val stringValue = if (searchResult.failed) {
            searchResult.errorMessage ?: AppAccess.string(R.string.search_by_image_v2_unknown_error)
        } else {
            null
        }
        // Each classification goes through the shared factory one after another, keeping the input
        // order.
        val classification = classifications.map { EntityClassificationUi.factory.buildHistoryItem(it) }
        // The timestamp is read as epoch milliseconds, as Date(long) expects.
        val searchResultDate = DateFormatter.dateFormat.format(Date(searchResult.timestamp))
        return RecognitionResult(
            searchResult.id,
            searchResult.imagePath,
            searchState,
            stringValue,
            searchResult.summary,
            classification,
            searchResultDate,
            if (fulltextSearchResult == null) null else FulltextSearchUi(fulltextSearchResult.title, fulltextSearchResult.text, fulltextSearchResult.selected),
            searchResult.query != null
        )
    }

    /**
     * Sizes are rounded up with ceil, so 100.2 becomes 101. In the second branch, a document_width
     * box of 200x100 with a height of 50 gives 100*50/200 = 25 and toPicture(50, 25). In the third
     * branch, a length of 40 with the same box gives 40*200/100 = 80 and toPicture(80, 40).
     */
    override fun transcode(toTranscode: Resource<SvgDocument>, options: Options): Resource<PictureDrawable> {
        val svgDocument = toTranscode.get()
        val svg = svgDocument.root
        val svgDocumentWidth = svg.document_width
        val svgDocumentHeight = svg.document_height
        val svgWidth = svg.document_length
        // Unit 9 lengths cannot give an absolute size; fall back to the box ratio or 512x512
        val picture = if (svgDocumentHeight != null && svgDocumentHeight.unit != 9 && svgWidth != null && svgWidth.unit != 9) {
            val floatValue = svgDocumentHeight.floatValue()
            val floatValue2 = svgWidth.floatValue()
            svgDocument.toPicture(kotlin.math.ceil(floatValue.toDouble()).toInt(), kotlin.math.ceil(floatValue2.toDouble()).toInt())
        } else if (svgDocumentHeight != null && svgDocumentWidth != null) {
            val floatValue = (svgDocumentWidth.height * svgDocumentHeight.floatValue()) / svgDocumentWidth.width
            svgDocument.toPicture(kotlin.math.ceil(svgDocumentHeight.floatValue().toDouble()).toInt(), kotlin.math.ceil(floatValue.toDouble()).toInt())
        } else if (svgWidth != null && svgDocumentWidth != null) {
            val floatValue = svgWidth.floatValue()
            svgDocument.toPicture(kotlin.math.ceil((floatValue * svgDocumentWidth.width / svgDocumentWidth.height).toDouble()).toInt(), kotlin.math.ceil(floatValue.toDouble()).toInt())
        } else {
            svgDocument.toPicture(512, 512)
        }
        // The picture is wrapped in a SimpleResource so that Glide can hand the drawable to its
        // target.
        return SimpleResource(PictureDrawable(picture))
    }
}
