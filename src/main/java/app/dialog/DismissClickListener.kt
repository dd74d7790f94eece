/*
 * Button click handler that only closes the dialog it belongs to.
 */
package app.dialog

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
