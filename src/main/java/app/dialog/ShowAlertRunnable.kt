package app.dialog

import androidx.appcompat.app.AlertDialog
import com.soft24hours.dictionaries.dictionary6.R
import app.itemslist.MainActivity

/**
 * Builds and shows an alert with a single OK button when run. It creates and shows a dialog, so it
 * must run on the main thread.
 */
class ShowAlertRunnable(
    private val context: MainActivity,
    private val message: String,
    private val title: String,
) : Runnable {
    override fun run() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.Ok, DismissClickListener())

        // Create the dialog instance but do not show it yet
        val dialog = builder.create()

        // Add an OnDismissListener to the dialog to clean up references when it is dismissed
        dialog.setOnDismissListener(DialogDismissListener(dialog))

        // Show the dialog
        dialog.show()
    }
}
