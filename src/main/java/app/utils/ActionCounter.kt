package app.utils

import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper

/** Counts the user's actions towards the next fullscreen ad. */
object ActionCounter {
    fun increment(count: Int) = repeat(count) { PreferencesHelper.incFullscreenAdsCycleCount(AppAccess.context()) }
}
