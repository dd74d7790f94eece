package com.sylerel.medical.app.data.models

import android.content.Context
import android.content.SharedPreferences
import com.appodeal.ads.utils.reflection.a_2

/**
 * The app's settings, kept in SharedPreferences "settings". (Smallest version: the members remote
 * config uses.)
 */
object StaticData {
    private const val PREFS = "settings"

    private fun prefs(): SharedPreferences = a_2.e().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The app version of the previous run; "" on the first run. */
    @JvmStatic
    val previousAppVersion: String
        get() = prefs().getString("previous_app_version", "")!!

    /** Whether a main page layout was chosen (by the user or by remote config). */
    @JvmStatic
    fun isMainPageViewTypeSet(): Boolean = prefs().contains("main_page_view_type")

    @JvmStatic
    fun setMainPageViewType(type: Int) {
        prefs().edit().putInt("main_page_view_type", type).apply()
    }

    /** The theme's colour variant; 0 is the default one. */
    @JvmStatic
    val themeColor: Int
        get() = prefs().getInt("theme_color", 0)

    @JvmStatic
    fun setThemeColor(color: Int) {
        prefs().edit().putInt("theme_color", color).apply()
    }
}
