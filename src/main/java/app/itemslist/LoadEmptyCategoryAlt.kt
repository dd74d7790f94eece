/*
 * Asks the activity to load a category made of 0 and an empty name.
 */
package app.itemslist

import com.sylerel.medical.app.data.models.CategoryInfo

internal suspend fun loadEmptyCategoryAlt(activity: MainActivity) {
    activity.loadCategory(CategoryInfo(0, ""))
}
