/*
 * Writes each radio check into the dialog's selectedCategory, then shows or hides the free-text
 * reason field from that value; the dialog holds the state.
 */
package app.qa

import android.view.View
import android.widget.RadioGroup
import app.feedback.FeedbackCategory
import com.soft24hours.dictionaries.dictionary6.R

/** The feedback dialog's reason choice: sets its category; OTHER opens the text field. */
class ReasonCheckedListener(private val dialog: FeedbackDialogFragment) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any other id, such as -1 when the check is cleared, leaves the category null.
        dialog.selectedCategory = when (checkedId) {
            R.id.reasonWrong -> FeedbackCategory.WRONG_ANSWER
            R.id.reasonIncomplete -> FeedbackCategory.INCOMPLETE_ANSWER
            R.id.reasonSources -> FeedbackCategory.UNFITTING_SOURCES
            R.id.reasonOther -> FeedbackCategory.OTHER
            else -> null
        }
        // Reading the value just set hides the field again once anything but OTHER is checked.
        dialog.otherReasonEditText.visibility =
            if (dialog.selectedCategory == FeedbackCategory.OTHER) View.VISIBLE else View.GONE
    }
}
