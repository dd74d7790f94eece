/*
 * On dismissal, dismisses the held AlertDialog and clears its dismiss and cancel listeners.
 */
package app.dialog

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class DialogDismissListener(private val dialog: AlertDialog) : DialogInterface.OnDismissListener {

    /**
     * Ignores the parameter and acts on the constructor's dialog.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        this.dialog.dismiss()
        this.dialog.setOnDismissListener(null)
        this.dialog.setOnCancelListener(null)
    }

}
