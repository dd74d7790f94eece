package com.sylerel.medical.app.utils.InAppBilling

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own flags in SharedPreferences. (Smallest version: the premium flag that remote
 * config checks.)
 */
object PreferencesHelper {
    private const val PREFS = "preferences_helper"

    /** The purchases whose flags are kept here. */
    enum class Purchase { DISABLE_ADS }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** True once premium (ads disabled) was bought. */
    @JvmStatic
    fun isAdsDisabled(context: Context): Boolean =
        prefs(context).getBoolean(Purchase.DISABLE_ADS.name, false)
}
