package com.sylerel.medical.app.data.models

import android.app.Activity
import android.content.Context
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The app's settings, kept in SharedPreferences "settings" and read once per process (or again
 * when a caller forces it).
 */
object StaticData {
    /** The SharedPreferences file; the settings screen writes the user's settings into it too. */
    const val PREFS = "settings"

    @JvmStatic
    var isLoaded = false

    /** Dictionary language code. */
    @JvmStatic
    var lang = "en"

    /** Whether article images come from the per-language offline module. */
    @JvmStatic
    var images_offline = false

    /** Whether that module is installed. */
    @JvmStatic
    var module_assets = false

    /** Article text size (the article WebView's default font size). */
    @JvmStatic
    var fontSize = 16

    /** 0 light, anything else dark. */
    @JvmStatic
    var theme = 0

    /** Colour scheme of the theme; the app has one, 0. */
    @JvmStatic
    var themeColor = 0

    private var nonPersonalizedAds = false

    /** Set by the settings screen when a changed setting takes effect only after a restart. */
    @JvmStatic
    var isSettingsChangeNeedRestartApp = false

    private var launchCount = 0
    private var linksJson = ""

    @JvmStatic
    fun init(context: Context, force: Boolean) = load(context, force)

    @JvmStatic
    @JvmOverloads
    fun load(context: Context, force: Boolean = false) {
        if (isLoaded && !force) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        lang = prefs.getString("lang", lang)!!
        images_offline = prefs.getBoolean("images_offline", images_offline)
        // The settings screen keeps these as its preferences store them: font size as an int,
        // theme and theme colour as list values (strings), the ads switch as a boolean.
        fontSize = prefs.getInt("font_size", fontSize)
        theme = prefs.getString("theme", theme.toString())!!.toInt()
        themeColor = prefs.getString("theme_color", themeColor.toString())!!.toInt()
        nonPersonalizedAds = prefs.getBoolean("non_personalized_ads", nonPersonalizedAds)
        launchCount = prefs.getInt("launch_count", 0)
        linksJson = prefs.getString("links_json", "")!!
        isLoaded = true
    }

    @JvmStatic
    fun loadSettings(context: Context) = load(context, true)

    /** Writes the settings that the user changes, in the given scope. */
    @JvmStatic
    fun saveSettings(context: Context, scope: CoroutineScope) {
        val app = context.applicationContext
        scope.launch(Dispatchers.IO) {
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("lang", lang)
                .putBoolean("images_offline", images_offline)
                .apply()
        }
    }

    @JvmStatic
    fun isNonPersonalizedAds() = nonPersonalizedAds

    @JvmStatic
    fun setNonPersonalizedAds(context: Context, nonPersonalized: Boolean) {
        nonPersonalizedAds = nonPersonalized
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("non_personalized_ads", nonPersonalized).apply()
    }

    /**
     * The app theme for a colour scheme and a suffix ("" light, "_Dark" dark), with the window's
     * action bar or without it (for screens that set a toolbar as their action bar).
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getThemeResId(color: Int, suffix: String, actionBar: Boolean): Int {
        val dark = suffix == "_Dark"
        return when {
            dark && actionBar -> R.style.AppTheme_Dark
            dark -> R.style.AppTheme_Dark_NoActionBar
            actionBar -> R.style.AppTheme
            else -> R.style.AppTheme_NoActionBar
        }
    }

    /** Sets the chosen theme on an activity; call before super.onCreate. */
    @JvmStatic
    fun changeToTheme(activity: Activity, actionBar: Boolean) {
        load(activity)
        activity.setTheme(getThemeResId(themeColor, if (theme == 0) "" else "_Dark", actionBar))
    }

    /** The screen settings of an activity (its theme); call before super.onCreate. */
    @JvmStatic
    fun applyScreenSettings(activity: Activity, actionBar: Boolean) = changeToTheme(activity, actionBar)

    @JvmStatic
    fun launchCount() = launchCount

    /** The links list as last stored (JSON), or "" before the first one. */
    @JvmStatic
    fun linksJson() = linksJson

    @JvmStatic
    fun saveLinksJson(json: String) {
        linksJson = json
    }

    /** Stores the links list set by saveLinksJson, in the given scope. */
    @JvmStatic
    fun onLinksUpdated(context: Context, scope: CoroutineScope) {
        val app = context.applicationContext
        val json = linksJson
        scope.launch(Dispatchers.IO) {
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("links_json", json).apply()
        }
    }

    @JvmStatic
    fun saveLaunchCount(context: Context, count: Int) {
        launchCount = count
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("launch_count", count).apply()
    }
}
