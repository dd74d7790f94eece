/*
 * Builds a two-button rating dialog: OK sends a view intent for the store's market: URI of this
 * app's own package, and Cancel only closes the dialog.
 */
package rate

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soft24hours.dictionaries.dictionary6.R

/** Asks the user to rate the app; OK opens the app's store page. */
class RateDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        return AlertDialog.Builder(context)
            .setMessage(R.string.rate_dialog_msg)
            .setPositiveButton(R.string.privacy_policy_dialog_ok) { _, _ ->
                val uri = Uri.parse("market://details?id=" + context.packageName)
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                }
            }
            .setNegativeButton(R.string.privacy_policy_dialog_cancel, null)
            .create()
    }
}
