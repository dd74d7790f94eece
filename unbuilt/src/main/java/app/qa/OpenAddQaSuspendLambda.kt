/*
 * Navigates the activity's controller from the QA list to the add-question destination, using an
 * action-only direction that carries no arguments.
 */
package app.qa

import androidx.navigation.ActionOnlyNavDirections
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.soft24hours.dictionaries.dictionary6.R

suspend fun openAddQa(activity: QAActivity) {
    activity.navController.navigate(
        ActionOnlyNavDirections(R.id.action_qaListFragment_to_addQAFragment)
    )
}
