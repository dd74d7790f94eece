package app.dialog

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import app.qa.QaShareState
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Click listener shared by several screens; [kind] selects the action:
 *  0 confirms the confirmation dialog, 1 cancels the rewarded-ads dialog,
 *  2 shares a Q&A entry, anything else forwards to [PremiumBayActivity].
 */
class ActionClickListener(
    /** The object the action runs on (dialog fragment, ad place, share state or activity). */
    private val target: Any?,
    /** Selects which action [onClick] performs. */
    private val kind: Int,
    /** The dialog to dismiss, the sharing fragment, or a string argument. */
    private val data: Any?,
    /** The checkbox, the close callback, the date, or a string argument. */
    private val extra: Any?,
) : View.OnClickListener {

    /** Cancel button of the rewarded-ads dialog. */
    constructor(place: AdsManager.Companion.Place, dialog: AlertDialog, function: () -> Unit) : this(
        target = place,
        kind = 1,
        data = dialog,
        extra = function,
    )

    /**
     * The casts must match kind; a target, data or extra of the wrong type throws
     * ClassCastException at click time.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val self0 = target as ConfirmationDialogFragment
                val dialog = data as Dialog
                val checkbox = extra as CheckBox
                // The checkbox state is saved on the IO dispatcher so the click thread is not
                // blocked; the callback and the dismiss below do not wait for the save.
                self0.lifecycleScope.launch(Dispatchers.IO) { CheckboxStateSaver(self0, checkbox).save() }
                // The confirmed callback runs before the dialog is dismissed.
                self0.defaultCallback.invoke()
                dialog.dismiss()
            }
            1 -> {
                val event = target as AdsManager.Companion.Place
                val dialog = data as AlertDialog
                val lambda = extra as Function0<Unit>
                TrackerUtils.rewarded_ads_dialog_cancel(event.id)
                // The dialog is dismissed before the close callback runs.
                dialog.dismiss()
                lambda.invoke()
            }
            else -> PremiumBayActivity.onPurchaseOptionClick(
                target as PremiumBayActivity,
                data as String,
                extra as String,
                view,
            )
        }
    }
}
