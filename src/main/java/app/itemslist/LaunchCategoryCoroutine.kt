package app.itemslist

import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.data.models.CategoryInfo

/** Applies [info] to the activity once it is resumed. */
internal fun MainActivity.launchCategory(info: CategoryInfo) {
    // Runs only while resumed; suspends below RESUMED, cancelled on destroy.
    lifecycleScope.launchWhenResumed {
        applyCategory(info)
    }
}
