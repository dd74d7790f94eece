package com.sylerel.medical.app.data.models

import android.content.Context
import java.util.UUID

/**
 * The app's settings, kept in SharedPreferences "settings" and read once per process.
 */
object StaticData {
    private const val PREFS = "settings"

    @JvmStatic
    var isLoaded = false

    private var nonPersonalizedAds = false
    private var userId = ""

    @JvmStatic
    @JvmOverloads
    fun load(context: Context, force: Boolean = false) {
        if (isLoaded && !force) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        nonPersonalizedAds = prefs.getBoolean("non_personalized_ads", false)
        userId = prefs.getString("user_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("user_id", it).apply()
        }
        isLoaded = true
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
}
