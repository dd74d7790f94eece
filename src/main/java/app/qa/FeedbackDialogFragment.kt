/*
 * Feedback dialog holding a radio group of reasons, a free-text field and an OK button. Reason
 * changes go to ReasonCheckedListener and OK clicks to ViewClickDispatcher in mode 4, both given
 * this fragment. The width is set to 80% of the screen after the view exists. onDismissCallback
 * runs on dismissal only while submitted is false.
 */
package app.qa

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import app.dialog.ViewClickDispatcher
import app.feedback.FeedbackCategory
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.soft24hours.dictionaries.dictionary6.R

class FeedbackDialogFragment : DialogFragment() {

  var onSuccessCallback: ((FeedbackRequest) -> Unit)? = null
  var onDismissCallback: (() -> Unit)? = null
  /**
   * onDismiss reads this to skip onDismissCallback when it is true.
   */
  var submitted = false
  /**
   * Assigned in onCreateView; reading it before then throws.
   */
  lateinit var reasonRadioGroup: RadioGroup
  lateinit var otherReasonEditText: EditText
  var selectedCategory: FeedbackCategory? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val view = inflater.inflate(R.layout.qa_dialog_feedback, container, false)

    reasonRadioGroup = view.findViewById(R.id.radioGroup)
    otherReasonEditText = view.findViewById(R.id.otherReasonEditText)
    val okButton = view.findViewById<Button>(R.id.okButton)

    reasonRadioGroup.setOnCheckedChangeListener(ReasonCheckedListener(this))

    okButton.setOnClickListener(ViewClickDispatcher(this, 4))

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Callbacks and category are dropped with the view, so a dismiss after this point invokes
    // nothing.
    onSuccessCallback = null
    onDismissCallback = null
    selectedCategory = null
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    if (!submitted) {
      onDismissCallback?.invoke()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Example: a 1080 px wide screen gives a dialog 864 px wide.
    val width = (resources.displayMetrics.widthPixels * 0.8).toInt()
    dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    // The layout listener gets the same width used for the window.
    view.viewTreeObserver.addOnGlobalLayoutListener(ReasonLayoutListener(this, width))
  }
}
