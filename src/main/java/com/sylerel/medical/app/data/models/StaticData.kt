package com.sylerel.medical.app.data.models

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.appodeal.ads.utils.reflection.AppAccess
import com.soft24hours.dictionaries.dictionary6.R
import java.util.UUID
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

    /** Text size of the article page, in the WebView's units. */
    @JvmStatic
    var fontSize = 16

    /** 0 the light theme, any other value the dark one. */
    @JvmStatic
    var theme = 0

    /** Labels of the article page (see loadLabels). */
    @JvmStatic
    var labelVideos = ""

    @JvmStatic
    var labelWatchLater = ""

    private var launchCount = 0
    private var linksJson = ""
    private var nonPersonalizedAds = false
    private var userId = ""

    @JvmStatic
    fun init(context: Context, force: Boolean) = load(context, force)

    /** The app's key for the services' sign-in (setting services_api_key). */
    @JvmStatic
    fun getApiKey(): String = AppAccess.context().getString(R.string.services_api_key)

    @JvmStatic
    @JvmOverloads
    fun load(context: Context, force: Boolean = false) {
        if (isLoaded && !force) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        lang = prefs.getString("lang", lang)!!
        images_offline = prefs.getBoolean("images_offline", images_offline)
        launchCount = prefs.getInt("launch_count", 0)
        linksJson = prefs.getString("links_json", "")!!
        fontSize = prefs.getInt("font_size", fontSize)
        theme = prefs.getInt("theme", theme)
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

    private fun prefs(): SharedPreferences = AppAccess.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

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

    // Main screen: restart flag, start-up prompts' dates and counts.

    /** Set by settings when a change needs the app restarted. */
    @JvmStatic
    var isSettingsChangeNeedRestartApp = false

    /** The list the main screen starts with: 0 home. */
    @JvmStatic
    fun getInitialMode() = 0

    /** Start-up prompts (rate, review, premium) are allowed. */
    @JvmStatic
    fun isDialogsAllowed() = true

    /** First start of the app (ms), stored on first read. */
    @JvmStatic
    fun firstStartTime(): Long = prefsOf(null)?.let { prefs ->
        prefs.getLong("first_start_time", 0L).takeIf { it != 0L }
            ?: System.currentTimeMillis().also { prefs.edit().putLong("first_start_time", it).apply() }
    } ?: System.currentTimeMillis()

    @JvmStatic
    fun startCount() = launchCount

    /** Whether the install referrer is still to be read (once per install). */
    @JvmStatic
    fun needInstallReferrer(): Boolean = prefsOf(null)?.let { prefs ->
        prefs.getBoolean("need_install_referrer", true).also {
            if (it) prefs.edit().putBoolean("need_install_referrer", false).apply()
        }
    } ?: false

    /** When the rate dialog was last shown (ms), 0 before the first time. */
    @JvmStatic
    fun lastRateDialogTime(): Long = prefsOf(null)?.getLong("last_rate_dialog_time", 0L) ?: 0L

    /** 0 never shown, 1 rated (no more asking), 2 shown. */
    @JvmStatic
    fun rateState(): Int = prefsOf(null)?.getInt("rate_state", 0) ?: 0

    @JvmStatic
    fun saveRateDialogShown(context: Context) {
        prefsOf(context)?.edit()?.putLong("last_rate_dialog_time", System.currentTimeMillis())?.putInt("rate_state", 2)?.apply()
    }

    private fun prefsOf(context: Context?) =
        (context ?: com.sylerel.medical.app.application.MyApplication.instance)
            ?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * The app's theme by name: "AppTheme" plus suffix ("_Dark" for the dark one), plus
     * ".NoActionBar" when asked; the light AppTheme when the app has no such style.
     */
    @JvmStatic
    fun getThemeResId(color: Int, suffix: String, noActionBar: Boolean): Int {
        val context = AppAccess.context()
        val name = "AppTheme" + suffix + if (noActionBar) ".NoActionBar" else ""
        val id = context.resources.getIdentifier(name, "style", context.packageName)
        return if (id != 0) id else R.style.AppTheme
    }

    /**
     * Sets the chosen theme on an activity, with the window's action bar or without it (for
     * screens that set a toolbar as their action bar); call before super.onCreate.
     */
    @JvmStatic
    fun changeToTheme(activity: Activity, actionBar: Boolean) {
        activity.setTheme(getThemeResId(themeColor, if (theme == 0) "" else "_Dark", !actionBar))
    }

    /** The screen settings of an activity (its theme); call before super.onCreate. */
    @JvmStatic
    fun applyScreenSettings(activity: Activity, actionBar: Boolean) = changeToTheme(activity, actionBar)

    /** Reads the article page's labels in the app's language. */
    @JvmStatic
    fun loadLabels(context: Context) {
        labelVideos = context.getString(R.string.article_videos)
        labelWatchLater = context.getString(R.string.article_watch_later)
    }
}
