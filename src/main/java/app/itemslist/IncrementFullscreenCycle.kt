/*
 * Increments the stored fullscreen ads cycle count for the scope's activity.
 */
package app.itemslist

import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import browser.ActivityContext

internal suspend fun incrementFullscreenCycle(scope: ActivityContext) {
    PreferencesHelper.incFullscreenAdsCycleCount(scope.activity)
}
