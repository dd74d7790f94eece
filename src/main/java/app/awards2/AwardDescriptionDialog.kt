/*
 * A dialog fragment that shows the user's award balance and four unlockable features: full-text
 * search, PDF printing, export/import and clearing history. onCreateView inflates the layout,
 * stores each view in a nullable field, attaches numbered throttled click handlers and scroll
 * listeners, then calls refreshRows(null) to draw the rows. getClickHandler runs onClick, which
 * launches activateFeature in the view's coroutine scope. activateFeature maps the button id to a
 * feature id, tries to enable it, and calls refreshRows again with any feature that failed, so
 * only that row explains the shortfall.
 */
package app.awards2

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import app.awards.AwardDialogClickHandler
import app.coroutines.bindCoroutineScope
import app.utils.ClickUtils
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.launch

internal class AwardDescriptionDialog : DialogFragment() {

    /**
     * All view fields stay null until onCreateView assigns them, so the methods that use `!!` must
     * not run before the view exists.
     */
    private var scrollView: NestedScrollView? = null
    internal var scrollIndicator: TextView? = null
    private var allAwardText: TextView? = null
    internal var termsOfUseText: TextView? = null
    internal var termsOfUseButton: Button? = null
    internal var termsOfUseCloseButton: Button? = null

    private var fullsearchText: TextView? = null
    private var fullsearchButton: Button? = null
    private var fullsearchMessage: TextView? = null
    private var fullsearchEnabledIcon: ImageView? = null

    private var printPdfText: TextView? = null
    private var printPdfButton: Button? = null
    private var printPdfMessage: TextView? = null
    private var printPdfEnabledIcon: ImageView? = null

    private var exportImportText: TextView? = null
    private var exportImportButton: Button? = null
    private var exportImportMessage: TextView? = null
    private var exportImportEnabledIcon: ImageView? = null

    private var clearHistoryText: TextView? = null
    private var clearHistoryButton: Button? = null
    private var clearHistoryMessage: TextView? = null
    private var clearHistoryEnabledIcon: ImageView? = null

    /**
     * Starts as the shared no-op UnitLambda and runs only from onDismiss, so a caller can replace
     * it before or after showing the dialog.
     */
    var dismissAction: () -> Unit = UnitLambda

    /**
     * The coroutine is tied to the view through bindCoroutineScope. activateFeature maps unknown
     * view ids to null, which simply redraws every row with no pending message.
     */
    private fun onClick(view: View) {
        view.bindCoroutineScope().launch {
            activateFeature(view)
        }
    }

    /**
     * Shows the hint only when the content is taller than the viewport and can still scroll down.
     * Once the user reaches the bottom, canScrollVertically(1) turns false and the hint is
     * removed.
     */
    internal fun updateScrollIndicator() {
        if (scrollView!!.getChildAt(0).height > scrollView!!.height &&
            scrollView!!.canScrollVertically(1)
        ) {
            scrollIndicator!!.visibility = View.VISIBLE
        } else {
            scrollIndicator!!.visibility = View.GONE
        }
    }

    // Feature ids: 1 clear history, 2 export/import, 3 print PDF, 10 full-text search
    fun updateFeatureRow(
        feature: Int,
        pendingFeature: Int?,
        text: TextView?,
        button: Button?,
        message: TextView?,
        enabledIcon: ImageView?
    ) {
        // An activated feature shows its "is activated" text and the enabled icon. Every other
        // feature shows its price and a button.
        val isActivated = PreferencesHelper.featureIsActivated(feature)
        if (isActivated) {
            text?.setText(
                when (feature) {
                    3 -> R.string.award_for_entry_print_pdf_is_activated
                    2 -> R.string.award_for_entry_import_export_is_activated
                    1 -> R.string.award_for_entry_clear_history_is_activated
                    10 -> R.string.award_for_entry_fulltext_is_activated
                    else -> R.string.award_for_entry_fulltext_can_be_activated
                }
            )
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift when a feature becomes active.
            button?.visibility = View.INVISIBLE
            message?.visibility = View.GONE
            enabledIcon?.visibility = View.VISIBLE
        } else {
            // The feature's price is passed as the format argument, so the row text carries the
            // current cost.
            text?.text = getString(
                when (feature) {
                    3 -> R.string.award_for_entry_print_pdf_can_be_activated
                    2 -> R.string.award_for_entry_import_export_list_can_be_activated
                    1 -> R.string.award_for_entry_clear_history_can_be_activated
                    else -> R.string.award_for_entry_fulltext_can_be_activated
                },
                PreferencesHelper.getPriceForFeature(feature).toString()
            )
            button?.visibility = View.VISIBLE
            enabledIcon?.visibility = View.GONE
            if (message != null) {
                // Only the row whose id equals pendingFeature shows an explanation.
                // refreshRows(null) hides the message on every row.
                if (pendingFeature != null && feature == pendingFeature) {
                    message.visibility = View.VISIBLE
                    // The shortfall is the price minus the balance. For example, with a price of
                    // 50 and an award of 30, the text shows 50, 30 and 20, and the error text
                    // repeats 20 with the predicted days.
                    val messageCantText = getString(
                        R.string.award_for_entry_reward_button_title_cant, PreferencesHelper.getPriceForFeature(pendingFeature).toString(),
                        PreferencesHelper.award.toString(), (PreferencesHelper.getPriceForFeature(pendingFeature) - PreferencesHelper.award).toString()
                    )
                    val messageErrorText =
                        getString(
                            R.string.award_for_entry_error_pay,
                            (PreferencesHelper.getPriceForFeature(pendingFeature) - PreferencesHelper.award).toString(),
                            PreferencesHelper.predictDaysToReward(pendingFeature).toString()
                        )
                    // Both strings are joined with `<br/>` and parsed as HTML, so they appear on
                    // two lines inside one TextView.
                    message.text = Html.fromHtml("$messageCantText<br/>$messageErrorText")
                } else {
                    message.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Redraws the balance line and then each row in a fixed order: full-text search (10), print
     * PDF (3), export/import (2) and clear history (1).
     */
    fun refreshRows(pendingFeature: Int?) {
        allAwardText?.text = getString(R.string.award_for_entry_all_award, PreferencesHelper.award.toString())
        updateFeatureRow(10, pendingFeature, fullsearchText, fullsearchButton, fullsearchMessage, fullsearchEnabledIcon)
        updateFeatureRow(3, pendingFeature, printPdfText, printPdfButton, printPdfMessage, printPdfEnabledIcon)
        updateFeatureRow(2, pendingFeature, exportImportText, exportImportButton, exportImportMessage, exportImportEnabledIcon)
        updateFeatureRow(1, pendingFeature, clearHistoryText, clearHistoryButton, clearHistoryMessage, clearHistoryEnabledIcon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained fragment instance survives configuration changes, which keeps dismissAction
        // and the cached fields instead of resetting them.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title must be removed before the dialog's content is set, and onCreateView runs
        // before that happens.
        dialog!!.requestWindowFeature(STYLE_NO_TITLE)
        val inflate = inflater.inflate(R.layout.award_description_dialog, null)
        scrollView = inflate.findViewById(R.id.scrollView)
        // Each layout pass posts a check, so the heights compared in updateScrollIndicator are
        // taken after measurement has finished.
        scrollView?.viewTreeObserver?.addOnGlobalLayoutListener { scrollView!!.post(::updateScrollIndicator) }
        // Scrolling changes what canScrollVertically reports, so the indicator is rechecked on
        // every scroll as well.
        scrollView?.viewTreeObserver?.addOnScrollChangedListener(ScrollChangeListener(this))
        scrollIndicator = inflate.findViewById(R.id.scrollIndicator)
        allAwardText = inflate.findViewById(R.id.allAward)
        termsOfUseText = inflate.findViewById(R.id.termsOfUseText)
        termsOfUseButton = inflate.findViewById(R.id.termsOfUseButton)
        termsOfUseButton?.let {
            // Each button gets its own code from 1 to 7 in AwardDialogClickHandler, so the handler
            // can tell them apart.
            ClickUtils.setThrottledClickListener(it, 1000, AwardDialogClickHandler(this@AwardDescriptionDialog, 1))
        }
        termsOfUseCloseButton = inflate.findViewById(R.id.termsOfUseCloseButton)
        termsOfUseCloseButton?.let {
            ClickUtils.setThrottledClickListener(it, 1000, AwardDialogClickHandler(this@AwardDescriptionDialog, 2))
        }
        fullsearchText = inflate.findViewById(R.id.fullsearchText)
        fullsearchButton =
            inflate.findViewById<Button?>(R.id.fullsearchButton)?.apply {
                ClickUtils.setThrottledClickListener(
                    this,
                    1000,
                    AwardDialogClickHandler(this@AwardDescriptionDialog, 3)
                )
            }
        fullsearchMessage = inflate.findViewById(R.id.fulltextsearchMessage)
        fullsearchEnabledIcon = inflate.findViewById(R.id.fullsearchEnabled)
        printPdfText = inflate.findViewById(R.id.printPdfText)
        printPdfButton = inflate.findViewById<Button?>(R.id.printPdfButton)?.apply {
            ClickUtils.setThrottledClickListener(this, 1000, AwardDialogClickHandler(this@AwardDescriptionDialog, 4))
        }
        printPdfMessage = inflate.findViewById(R.id.printPdfMessage)
        printPdfEnabledIcon = inflate.findViewById(R.id.printPdfEnabled)
        exportImportText = inflate.findViewById(R.id.exportImportText)
        exportImportButton = inflate.findViewById<Button?>(R.id.exportImportButton)?.apply {
            ClickUtils.setThrottledClickListener(this, 1000, AwardDialogClickHandler(this@AwardDescriptionDialog, 5))
        }
        exportImportMessage = inflate.findViewById(R.id.exportImportMessage)
        exportImportEnabledIcon = inflate.findViewById(R.id.exportImportEnabled)
        clearHistoryText = inflate.findViewById(R.id.clearHistoryText)
        clearHistoryButton = inflate.findViewById<Button?>(R.id.clearHistoryButton)?.apply {
            ClickUtils.setThrottledClickListener(this, 1000, AwardDialogClickHandler(this@AwardDescriptionDialog, 6))
        }
        clearHistoryMessage = inflate.findViewById(R.id.clearHistoryMessage)
        clearHistoryEnabledIcon = inflate.findViewById(R.id.clearHistoryEnabled)
        inflate.findViewById<Button?>(R.id.closeButton)?.run {
            ClickUtils.setThrottledClickListener(
                this, 1000, AwardDialogClickHandler(
                    this@AwardDescriptionDialog, 7
                )
            )
        }
        // The first draw passes no pending feature, so every failure message starts hidden.
        refreshRows(null)
        return inflate
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // super runs first, so the fragment's own dismissal finishes before the caller's action.
        dismissAction()
    }

    /**
     * Exposes the private onClick to outside callers without making it public.
     */
    fun getClickHandler(view: View) = onClick(view)

}
