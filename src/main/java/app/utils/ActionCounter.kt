package app.utils

import com.appodeal.ads.utils.reflection.a_2
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper

/** Counts the user's actions towards the next fullscreen ad. */
object ActionCounter {
    fun increment(count: Int) = repeat(count) { PreferencesHelper.incFullscreenAdsCycleCount(a_2.e()) }
}
