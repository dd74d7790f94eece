/*
 * Shows one dictionary article: the view holds a WebView for the article, up to two sponsored link
 * lines under it, a feedback line and a progress container that showProgress swaps with the scroll
 * view. onCreate picks the sponsored links before onCreateView runs, and onCreateView uses them to
 * decide which link views to hide, so the two must run in that order. The item data comes from the
 * activity-scoped DetailViewModel, and onViewCreated starts a LifecycleCollector tied to the view
 * lifecycle. If building the view throws, an error layout with the stack trace is shown instead
 * and the view fields stay unset, which onDestroyView allows for.
 */
package app.detail

import android.util.Log
import app.errors.stackTraceText
import app.support.ClickUtils
import logging.DebugLog
import util.LinkCache
import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch

class DetailFragment : Fragment(), View.OnClickListener {

    lateinit var scrollContainer: NestedScrollView
    lateinit var progressContainer: View
    /**
     * Holds the last state passed to showProgress and starts false, so a first call with false
     * returns early without touching visibility.
     */
    private var isLoading = false

    /**
     * Set in onCreateView, then destroyed and nulled in onDestroyView, so it is null whenever no
     * view exists.
     */
    var webView: WebView? = null

    /**
     * Chosen once in onCreate. Both stay null when ads are disabled or the cross-promo setting is
     * off, and then the whole sponsored area is hidden.
     */
    var primaryLink: Link? = null
    var secondaryLink: Link? = null
    lateinit var textUnderDefinition: TextView
    lateinit var textUnderDefinitionUnder: TextView
    lateinit var textFeedback: TextView

    /** Shared with the host activity, which loads the article into it. */
    val viewModel by activityViewModels<DetailViewModel>()

    /**
     * Returns without work once the activity is gone or finishing, or when show equals the last
     * state. With true, the scroll view fades in and the progress container is hidden. With false,
     * it is the reverse, and the scroll view is made INVISIBLE so it keeps its layout space.
     */
    fun showProgress(show: Boolean) {
        if (activity == null || requireActivity().isFinishing) return

        if (isLoading == show) {
            DebugLog.isLoggable(Log.DEBUG)
            return
        }
        isLoading = show
        if (show) {
            progressContainer.startAnimation(
                AnimationUtils.loadAnimation(
                    activity,
                    android.R.anim.fade_out
                )
            )
            scrollContainer.startAnimation(
                AnimationUtils.loadAnimation(
                    activity,
                    android.R.anim.fade_in
                )
            )
            progressContainer.visibility = View.GONE
            scrollContainer.visibility = View.VISIBLE
        } else {
            progressContainer.startAnimation(
                AnimationUtils.loadAnimation(
                    activity,
                    android.R.anim.fade_in
                )
            )
            scrollContainer.startAnimation(
                AnimationUtils.loadAnimation(
                    activity,
                    android.R.anim.fade_out
                )
            )
            progressContainer.visibility = View.VISIBLE
            scrollContainer.visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The subject is the language and the current item title joined by a slash, read from
            // the shared view model at click time.
            R.id.feedBackText -> activity?.let {
                ClickUtils.sendFeedbackEmail(
                    it,
                    getString(R.string.emailSupport),
                    getString(R.string.app_name),
                    StaticData.lang + "/" + viewModel.detailStateFlow.value.itemTitle(),
                    getString(R.string.changeEmail)
                )
            }
            // Records the click before opening the URL with ACTION_VIEW. A null link makes the
            // click do nothing.
            R.id.textUnderDefinition -> {
                val linkLocal = primaryLink
                if (linkLocal != null) {
                    LinkCache.registerClick(requireContext(), linkLocal)
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkLocal.url)))
                }
            }
            R.id.textUnderDefinitionUnder -> {
                val linkLocal = secondaryLink
                if (linkLocal != null) {
                    LinkCache.registerClick(requireContext(), linkLocal)
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkLocal.url)))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Links are picked only when ads are not disabled and the cross-promo config allows links
        // in the detail view.
        if (!PreferencesHelper.isAdsDisabled(requireActivity())) {
            val appConfig = AppAccess.app().manager
            if (appConfig.crossPromoSettings.showLinksInDetailView) {
                primaryLink = LinkCache.pickLink(Link.PRIORITY.MEDIUM, null)
                if (DebugLog.isLoggable(Log.INFO)) {
                    primaryLink?.definition
                }
                // The low-priority pick is given the primary link, which may be null.
                secondaryLink = LinkCache.pickLink(Link.PRIORITY.LOW, primaryLink)

                if (DebugLog.isLoggable(Log.INFO)) {
                    secondaryLink?.definition
                }
            }
        }

        // Counts a screen view on each onCreate, including when the fragment is recreated.
        TrackerUtils.trackerScreen(getString(R.string.detailsScreenView))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        /*
         * Inflate the layout for this fragment
         */
        return try {
            // Any Throwable from here on, including a failed view lookup or cast, falls through to
            // the error layout.
            val v = inflater.inflate(R.layout.detailscreen_fragment, container, false)

            progressContainer = v.findViewById<View>(R.id.progressContainer)
            scrollContainer = v.findViewById<NestedScrollView>(R.id.scrollView)
            showProgress(false)

            textUnderDefinition = v.findViewById(R.id.textUnderDefinition)
            textUnderDefinitionUnder = v.findViewById(R.id.textUnderDefinitionUnder)
            textFeedback = v.findViewById(R.id.feedBackText)
            textUnderDefinition.setOnClickListener(this)
            textUnderDefinitionUnder.setOnClickListener(this)
            textFeedback.setOnClickListener(this)

            val feedback = getString(R.string.did_you_find_a_mistake_email_us_for_a_quick_fix)
            textFeedback.text = HtmlCompat.fromHtml(
                feedback,
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            // With no link at all, the whole sponsored block is hidden. With only one link, the
            // other TextView stays visible and keeps whatever text the layout gives it.
            if (primaryLink == null && secondaryLink == null) {
                v.findViewById<View>(R.id.linearLayout7).visibility = View.GONE
                v.findViewById<View>(R.id.sponsoredTextUnderFrame).visibility = View.GONE
                textUnderDefinition.visibility = View.GONE
                textUnderDefinitionUnder.visibility = View.GONE
            }
            primaryLink?.let {
                // Shows the link definition followed by the bold, localized ads label in
                // parentheses, parsed as HTML.
                textUnderDefinition.text = Html.fromHtml("${it.definition} ("+ String.format("<b>%s</b>",getString( R.string.ads))+")")
            }
            secondaryLink?.let {
                textUnderDefinitionUnder.text = Html.fromHtml("${it.definition} ("+ String.format("<b>%s</b>",getString( R.string.ads))+")")
            }

            val wv = v.findViewById<WebView>(R.id.webViewContainer)
            // Clears history, form data and the cache, including disk files since true is passed,
            // before any content loads.
            wv.clearHistory()
            wv.clearFormData()
            wv.clearCache(true)

            requireContext().apply {
                val typedValue = TypedValue()
                // Passing true resolves attribute references, so data holds the final color value
                // rather than a reference.
                theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true)
                wv.setBackgroundColor(typedValue.data)
            }

            wv.webViewClient = ArticleWebViewClient(this)
            wv.settings.apply {
                // The font size comes from the shared StaticData setting and is read once each
                // time the view is created.
                defaultFontSize = StaticData.fontSize
                defaultTextEncodingName = "utf-8"
                blockNetworkLoads = false
                javaScriptEnabled = true
            }
            // Kept in a field so onDestroyView can destroy it.
            webView = wv

            v
        } catch (e : Throwable) {
            // Logs the error, then inflates a separate layout whose text view shows the full stack
            // trace of e.
            DebugLog.logError("DetailFragment", e, DetailLogMessages.detailFragmentError)
            val vInflated = inflater.inflate(R.layout.detailscreen_fragment_inflate_error, container, false)
            vInflated.findViewById<TextView>(R.id.textview_error).text = e.stackTraceText()
            vInflated
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The collector runs in the view lifecycle scope, so it is cancelled when the view is
        // destroyed and started again for a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            LifecycleCollector(this@DetailFragment).start()
        }
    }

    override fun onDestroyView() {
        DebugLog.isLoggable(Log.DEBUG)
        // Clearing the listeners stops these views from holding a reference to the fragment. The
        // error layout of a failed onCreateView leaves them unset.
        if (::textUnderDefinition.isInitialized) textUnderDefinition.setOnClickListener(null)
        if (::textUnderDefinitionUnder.isInitialized) textUnderDefinitionUnder.setOnClickListener(null)
        // The WebView goes with its view, so a view made again does not leave the old one behind.
        webView?.destroy()
        webView = null

        super.onDestroyView()
    }

    /**
     * Compresses the whole bitmap into memory at quality 80, which lossless formats such as PNG
     * ignore, and returns a stream over the resulting bytes.
     */
    fun bitmapToStream(bitmap: Bitmap, format: Bitmap.CompressFormat): ByteArrayInputStream {
        val baos = ByteArrayOutputStream()
        bitmap.compress(format, 80, baos)
        val bytes = baos.toByteArray()
        return ByteArrayInputStream(bytes)
    }
}
