/*
 * Shows a confirmation dialog with a title, a message and a checkbox whose state is kept in the
 * "dialog_prefs" SharedPreferences under the key passed in the arguments. onCreate reads the four
 * strings from the arguments bundle. onCreateDialog fills the views, loads the saved checkbox
 * state off the main thread and wires the buttons. The caller sets defaultCallback, which runs on
 * OK before the checkbox state is saved.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.lifecycleScope
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfirmationDialogFragment : AppCompatDialogFragment() {

    private var title: String? = null
    private var message: String? = null
    private var checkboxText: String? = null
    private var checkboxKey: String? = null
    /**
     * Left unset, it is a no-op, so OK only saves the checkbox and closes.
     */
    var defaultCallback: () -> Unit = {}
    /**
     * Assigned inside the first coroutine in onCreateDialog and read again by the OK handler.
     */
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // defaultCallback is not in the arguments bundle, so the instance is retained across
        // configuration changes to keep it from reverting to the empty lambda.
        retainInstance = true
        // Without arguments all four strings stay null, so the texts show empty.
        arguments?.let {
            title = it.getString("title")
            message = it.getString("message")
            checkboxText = it.getString("checkboxText")
            checkboxKey = it.getString("checkboxKey")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_confirmation)

        val titleTextView: TextView = dialog.findViewById(R.id.dialogTitle)
        val messageTextView: TextView = dialog.findViewById(R.id.dialogMessage)
        val checkBox: CheckBox = dialog.findViewById(R.id.dialogCheckbox)
        val buttonCancel: Button = dialog.findViewById(R.id.buttonCancel)
        val buttonOk: Button = dialog.findViewById(R.id.buttonOk)

        titleTextView.text = title
        messageTextView.text = message
        checkBox.text = checkboxText

        lifecycleScope.launch {
            sharedPreferences = requireContext().getSharedPreferences("dialog_prefs", Context.MODE_PRIVATE)
            // Until this read returns, the checkbox shows its state from the layout.
            val isChecked = withContext(Dispatchers.IO) {
                sharedPreferences.getBoolean(checkboxKey, false)
            }
            checkBox.isChecked = isChecked
        }

        buttonCancel.setOnClickListener { dialog.dismiss() }
        buttonOk.setOnClickListener {
            // defaultCallback runs before the checkbox state is saved and before the dialog closes.
            defaultCallback()
            // Persist the current checkbox state
            lifecycleScope.launch {
                // Saves the checkbox state at the moment of the click; apply writes to disk
                // asynchronously.
                val editor = sharedPreferences.edit()
                editor.putBoolean(checkboxKey, checkBox.isChecked)
                editor.apply()
            }
            // The save is launched before this call, while the fragment's scope is still active.
            dialog.dismiss()
        }

        return dialog
    }
}
