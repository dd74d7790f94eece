/*
 * Has the activity load a CategoryInfo built from 0 and an empty string.
 */
package app.itemslist

import com.sylerel.medical.app.data.models.CategoryInfo

internal suspend fun loadEmptyCategory(activity: MainActivity) {

    activity.loadCategory(CategoryInfo(0, ""))
}
