/*
 * Runs one click handler for many screens, chosen by an integer kind. Each kind casts the untyped
 * target to the type it expects, then dismisses a dialog, navigates, submits Q&A feedback, or
 * toggles a favorite and updates its star icon. Callers must pair each kind with a matching target
 * type: a mismatch fails at the cast with ClassCastException, and an unknown kind throws
 * IllegalArgumentException. The listener keeps no state between clicks beyond its two constructor
 * values.
 */
package app.dialog

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.navigation.ActionOnlyNavDirections
import app.feedback.FeedbackCategory
import app.imagerecognition.ImageResultDirections
import app.qa.FeedbackDialogFragment
import app.titles.ui.TitleDefinitionViewHolder
import app.titles.ui.TitleOnlyViewHolder
import com.sylerel.medical.app.data.models.Favorite
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity

/** Click listener shared by many screens; [kind] selects the action performed on [target]. */
class ViewClickDispatcher(
    private val target: Any,
    /** Selects which action [onClick] performs. */
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as Dialog).dismiss()
            // Navigates with an action-only direction, so the destination gets no arguments.
            3 -> {
                val self = target as QAActivity
                val action = R.id.action_qaListFragment_to_addQAFragment
                val navDirections = ActionOnlyNavDirections(action)
                self.navController.navigate(navDirections)
            }
            4 -> {
                val fragment = target as FeedbackDialogFragment
                // The flag is set before the arguments are checked, so it stays true even when no
                // taskId is found; in that case no request is sent and the dialog stays open.
                fragment.submitted = true
                val bundle = fragment.arguments
                if (bundle != null) {
                    val taskId = bundle.getString("taskId")
                    if (taskId != null) {
                        // A missing thumbsUp entry reads as false.
                        val thumbsUp = fragment.arguments?.getBoolean("thumbsUp") ?: false
                        val category = fragment.selectedCategory
                        // The edit text is read only for OTHER; every other category sends a null
                        // reason.
                        val reason: String? = if (category == FeedbackCategory.OTHER) {
                            fragment.otherReasonEditText.text.toString()
                        } else {
                            null
                        }
                        // The free-text reason is only sent for the OTHER category
                        val request = FeedbackRequest(
                            taskId,
                            thumbsUp,
                            category,
                            if (category == FeedbackCategory.OTHER) reason else null,
                        )
                        // The callback may be null, in which case the request is built but not
                        // delivered; the dialog is dismissed either way.
                        fragment.onSuccessCallback?.invoke(request)
                        fragment.dismiss()
                    }
                }
            }
            9 -> {
                val self = target as ImageRecognitionActivity
                val imageResultDirections = ImageResultDirections(-1L)
                self.navController.navigate(imageResultDirections)
            }
            19 -> {
                val self = target as TitleDefinitionViewHolder
                // The double-bang throws NullPointerException if the holder has no bound title.
                val title = self.title!!
                val id = title.id
                // Ids of zero or below ignore the click: no toggle, no icon change, no toast.
                if (id > 0) {
                    // toggleFavorite returns whether the title is now a favorite; false sets the
                    // star off and shows the removal message, true sets it on and shows the added
                    // message.
                    val added = Favorite.toggleFavorite(id, view.context)
                    // The star is looked up inside the clicked view, so that view must contain
                    // imageViewTitleList.
                    val imageView = view.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.deletefavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.addfavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
            20 -> {
                // Same favorite toggle as kind 19, but the target is a TitleOnlyViewHolder.
                val self = target as TitleOnlyViewHolder
                val title = self.title!!
                val id = title.id
                if (id > 0) {
                    val added = Favorite.toggleFavorite(id, view.context)
                    val imageView = view.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.deletefavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.addfavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
            // The other kinds (other screens' and the ad SDK's) stay out of the build, in unbuilt/.
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
