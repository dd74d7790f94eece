/*
 * Turns a click into one main-screen action, chosen by the integer code fixed when the listener is
 * built. The view that was clicked is ignored, so one listener class serves several buttons that
 * differ only in their code. Each branch either calls into the activity or its view model, or
 * starts the question screen directly.
 */
package app.itemslist

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ActionClickListener(
    private val activity: MainActivity,
    private val clickAction: Int,
) : View.OnClickListener {
    override fun onClick(
        v: View,
    ) {
        // Codes 1 and 5 both open image search, but only 5 records a tracker event first. Any code
        // outside 0 to 5, negatives included, falls through to the question screen.
        when (clickAction) {
            0 -> {
                activity.viewModel.clearSearchMode()
            }
            1 -> {
                activity.openImageSearch()
            }
            2 -> {
                activity.viewModel.refreshSearchState()
            }
            3 -> {
                // update swaps the state atomically and copies it, so only fulltextState changes.
                activity.viewModel.uiState.update { it.copy(fulltextState = FulltextChipState.FULLTEXT_DISABLED) }
            }
            4 -> {
                // Runs in the activity's lifecycle scope, so the subscription call is cancelled if
                // the activity is destroyed first.
                activity.lifecycleScope.launch {
                    activity.launchSubscription()
                }
            }

            5 -> {
                TrackerUtils.buttonSearchByPhotoClick()
                activity.openImageSearch()
            }

            else -> {
                TrackerUtils.qaService()

                val askQuestionIntent = Intent(activity.baseContext, QAActivity::class.java)
                // This path sets the extra to true, while the drawer's question entry sets the
                // same extra to false.
                askQuestionIntent.putExtra("extra_add_new_question", true)

                activity.startActivity(askQuestionIntent)
            }
        }
    }
}
