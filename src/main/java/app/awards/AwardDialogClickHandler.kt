/*
 * Dispatches the callbacks of an award description dialog, with caseIndex choosing the action for
 * each instance. Case 0 takes an optional error and closes the dialog later on the main thread.
 * Cases 1 and 2 expand and collapse the inline terms-of-use text, and cases 3 to 6 pass the
 * clicked view to the dialog's getClickHandler. Any other index dismisses the dialog. Every case
 * except 0 casts its argument to View and throws on anything else.
 */
package app.awards

import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.View
import app.awards2.AwardDescriptionDialog
import logging.DebugLog
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import java.nio.charset.StandardCharsets

internal class AwardDialogClickHandler(
    val owner: AwardDescriptionDialog,
    val caseIndex: Int
) : Function1<Any?, Unit> {

    override fun invoke(obj: Any?) {
        when (caseIndex) {
            0 -> {
                val error = obj as Throwable?
                DebugLog.level
                DebugLog.isLoggable(Log.DEBUG)
                // The isAdded check runs when the posted task executes, because the dialog may
                // have been removed in the meantime; dismissAllowingStateLoss also works after the
                // instance state has been saved.
                val task = Runnable {
                    if (owner.isAdded) owner.dismissAllowingStateLoss()
                }
                Handler(Looper.getMainLooper()).post(task)
            }

            1 -> {
                obj as View
                TrackerUtils.awardDialogClickTermsOfUse()
                owner.termsOfUseButton?.setVisibility(View.GONE)
                val termsOfUseText = owner.termsOfUseText
                if (termsOfUseText != null) {
                    val context = owner.requireContext()
                    var text: String?
                    // Reads the terms-of-use HTML from the raw resources
                    try {
                        val stream = context.resources.openRawResource(R.raw.awards_terms_of_use)
                        val bytes = ByteArray(stream.available())
                        stream.read(bytes)
                        stream.close()
                        text = String(bytes, StandardCharsets.UTF_8)
                    } catch (e: Throwable) {
                        DebugLog.error("FileHelper", e) { "Can't read awards_terms_of_use" }
                        text = null
                    }
                    // A failed read leaves the text empty. Otherwise each literal $n becomes the
                    // current entry reward, so with a reward of 50, "win $n coins" reads "win 50
                    // coins".
                    if (text == null) {
                        text = ""
                    } else {
                        val value: String = java.lang.String.valueOf(PreferencesHelper.getRewardForEntry())
                        text = text.replace("\$n", value)
                    }
                    termsOfUseText.setText(Html.fromHtml(text))
                }
                owner.termsOfUseText?.setVisibility(View.VISIBLE)
                owner.termsOfUseCloseButton?.setVisibility(View.VISIBLE)
                owner.termsOfUseButton?.setVisibility(View.GONE)
                // The !! throws if the dialog has no scroll indicator view, and by then the terms
                // text has already been shown.
                val scrollIndicator = owner.scrollIndicator!!
                scrollIndicator.setVisibility(View.VISIBLE)
            }

            2 -> {
                obj as View
                // Collapses the terms back to the button that opens them.
                owner.termsOfUseText?.setVisibility(View.GONE)
                owner.termsOfUseButton?.setVisibility(View.VISIBLE)
                owner.termsOfUseCloseButton?.setVisibility(View.GONE)
            }

            3 -> {
                owner.getClickHandler(obj as View)
            }

            4 -> {
                owner.getClickHandler(obj as View)
            }

            5 -> {
                owner.getClickHandler(obj as View)
            }

            6 -> {
                owner.getClickHandler(obj as View)
            }

            else -> {
                obj as View
                owner.dismiss()
            }
        }
    }
}
