/*
 * Handles a dialog button press using an action id fixed at construction. Id 1 starts the
 * full-text install, and 0 cancels the dialog and closes the activity. Id 2 empties the history
 * table, and any other id empties watchLater. After either delete, a data-change event goes out
 * through the activity's notifier.
 */
package app.itemslist

import android.content.DialogInterface
import app.fulltext.DictionaryDatabase
import app.fulltext.FulltextUpdate
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.application.MyApplication
import utils.stackTraceText

class DialogClearListener(
    private val activity: MainActivity,
    private val actionId: Int,
) : DialogInterface.OnClickListener {
    /**
     * The which argument is never read, so every button wired to this listener runs the same
     * action.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (actionId) {
            1 -> {
                activity.viewModel.installFts()
            }
            2 -> {
                // Any exception is caught and shown as a toast with its stack trace, including one
                // thrown by the !! operators when the database handle or the notifier is null. The
                // dialog is dismissed in both outcomes.
                try {
                    val database = AppAccess.app().databaseHolder.getOrCreate() as DictionaryDatabase
                    database.openDatabase()
                    val s = String.format("delete from  %s", "history")
                    database.database!!.execSQL(s)
                    // The update with both fields null is sent only when the delete did not throw.
                    activity.dataChangeNotifier!!.send(FulltextUpdate(null, null))
                } catch (e: Exception) {
                    AppAccess.showToast(MyApplication.instance, stackTraceText(e))
                }
                dialog.dismiss()
            }
            0 -> {
                dialog.cancel()
                activity.finish()
            }
            else -> {
                // Follows the same steps as the history branch, but on the watchLater table.
                try {
                    val database = AppAccess.app().databaseHolder.getOrCreate() as DictionaryDatabase
                    database.openDatabase()
                    val clear = String.format(
                        "delete from  %s",
                        "watchLater"
                    )
                    database.database!!.execSQL(clear)
                    activity.dataChangeNotifier!!.send(FulltextUpdate(null, null))
                } catch (e: Exception) {
                    AppAccess.showToast(MyApplication.instance, stackTraceText(e))
                }
                dialog.dismiss()
            }
        }
    }
}
