package app.qa

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.soft24hours.dictionaries.dictionary6.R

/**
 * The built branch of the merged listener (the question screens' branch, kind 0, stays in
 * unbuilt/ until its activity is built).
 */
internal class NavDestinationListener(
    private val activity: AppCompatActivity,
    private val kind: Int,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        args: Bundle?,
    ) {
        // Any kind other than 0 requires an ImageRecognitionActivity. Otherwise the cast throws.
        when (kind) {
            0 -> throw IllegalStateException("kind $kind")
            else -> {
                (activity as ImageRecognitionActivity).supportActionBar?.title = destination.label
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
