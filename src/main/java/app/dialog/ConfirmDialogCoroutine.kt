package app.dialog

import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the confirmation dialog unless its checkbox flag is already stored,
 *  in which case [onConfirmed] runs directly. */
class ConfirmDialogCoroutine(
    private val onConfirmed: () -> Unit,
    private val title: String,
    private val message: String,
    private val checkboxText: String,
    private val checkboxKey: String,
    private val fragmentManager: FragmentManager,
    private val preferences: SharedPreferences,
) {

    suspend fun run() {
        // The preference is read on the IO dispatcher. Execution then returns to the caller's
        // context, so the callback or show below runs there.
        val isHidden = withContext(Dispatchers.IO) {
            PreferenceFlagReader(preferences, checkboxKey).read()
        }

        if (isHidden) {
            // If the checkbox was set before, call the onConfirmed callback immediately
            onConfirmed.invoke()
        } else {
            // If the checkbox is NOT set, show the ConfirmationDialogFragment
            val dialogFragment = ConfirmationDialogFragment().apply {
                // The values travel in arguments, so the fragment can read them again after it is
                // recreated.
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("message", message)
                    putString("checkboxText", checkboxText)
                    // The fragment gets the same key that is read above, so a stored flag skips
                    // the dialog on the next run.
                    putString("checkboxKey", checkboxKey)
                }
                defaultCallback = onConfirmed
            }
            // The fragment is shown under the "ConfirmationDialog" tag.
            dialogFragment.show(fragmentManager, "ConfirmationDialog")
        }
    }
}
