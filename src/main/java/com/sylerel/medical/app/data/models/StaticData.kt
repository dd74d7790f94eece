package com.sylerel.medical.app.data.models

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.appodeal.ads.utils.reflection.a_2
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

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

    /** Set by the settings screen when a changed setting takes effect only after a restart. */
    @JvmStatic
    var isSettingsChangeNeedRestartApp = false

    private var launchCount = 0
    private var linksJson = ""
    private var nonPersonalizedAds = false
    private var userId = ""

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
        // the theme as a list value (a string).
        fontSize = prefs.getInt("font_size", fontSize)
        theme = prefs.getString("theme", theme.toString())!!.toInt()
        launchCount = prefs.getInt("launch_count", 0)
        linksJson = prefs.getString("links_json", "")!!
        nonPersonalizedAds = prefs.getBoolean("non_personalized_ads", false)
        userId = prefs.getString("user_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("user_id", it).apply()
        }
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

    /**
     * The app theme for a colour variant and a suffix ("" light, "_Dark" dark), with the window's
     * action bar or without it (for screens that set a toolbar as their action bar). The app has
     * one colour variant, so every colour gives its themes.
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

    /** Whether the user asked for non-personalised ads. */
    @JvmStatic
    fun isNonPersonalizedAds() = nonPersonalizedAds

    @JvmStatic
    fun setNonPersonalizedAds(context: Context, value: Boolean) {
        nonPersonalizedAds = value
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("non_personalized_ads", value).apply()
    }

    /** This install's id, made on first load; rewarded ads send it for server-side verification. */
    @JvmStatic
    fun getUserId() = userId
}
