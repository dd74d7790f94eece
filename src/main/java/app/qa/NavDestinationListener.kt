/*
 * Sets the hosting activity's action bar title and shows or hides its floating action button
 * whenever the navigation controller reaches a new destination. The title is the destination's
 * label. The kind value chooses the cast: 0 means a QAActivity, and any other value means an
 * ImageRecognitionActivity. The activity passed in must match kind, or the cast throws.
 */
package app.qa

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.soft24hours.dictionaries.dictionary6.R

internal class NavDestinationListener(
    private val activity: AppCompatActivity,
    private val kind: Int,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        args: Bundle?,
    ) {
        when (kind) {
            0 -> {
                (activity as QAActivity).supportActionBar?.title = destination.label
                // The button shows on the list screen and hides on the detail or add screens; any
                // other destination leaves it as it was.
                when (destination.id) {
                    R.id.qaListFragment -> {
                        activity.binding!!.fab.show()
                    }
                    R.id.qaDetailFragment,
                    R.id.addQAFragment -> {
                        activity.binding!!.fab.hide()
                    }
                }
            }
            else -> {
                (activity as ImageRecognitionActivity).supportActionBar?.title = destination.label
                // Same pattern for image recognition: the list shows the button and the detail
                // screen hides it.
                when (destination.id) {
                    R.id.irListFragment -> {
                        activity.binding!!.fab.show()
                    }
                    R.id.irDetailFragment -> {
                        activity.binding!!.fab.hide()
                    }
                }
            }
        }
    }
}
