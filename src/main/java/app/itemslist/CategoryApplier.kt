/*
 * Switches the main list to a given category: it records an analytics event, stores the category
 * on the view model, then restarts loader 0 with the activity as its callbacks.
 */
package app.itemslist

import android.os.Bundle
import android.util.Log
import com.sylerel.medical.app.data.models.CategoryInfo
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import logging.DebugLog

class CategoryApplier(private val info: CategoryInfo,
                                private val activity: MainActivity) {
    fun run(): Any? {
        if (DebugLog.isLoggable(Log.DEBUG)) {
            info.toString()
        }
        TrackerUtils.goInCategory(info.id, info.name)

        activity.viewModel.categoryInfo = info

        // Returns the new loader, which replaces any earlier loader with id 0.
        return activity.supportLoaderManager.restartLoader(0, Bundle(), activity)
    }
}
