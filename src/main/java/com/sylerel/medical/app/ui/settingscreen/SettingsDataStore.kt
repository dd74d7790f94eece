package com.sylerel.medical.app.ui.settingscreen

import android.content.SharedPreferences
import androidx.preference.PreferenceDataStore

/**
 * Keeps the settings screen's values in StaticData's SharedPreferences as StaticData reads them:
 * the theme list's value ("0", "1") as an int, everything else as the preference gives it.
 */
class SettingsDataStore(private val prefs: SharedPreferences) : PreferenceDataStore() {

    companion object {
        private val INT_LISTS = setOf("theme")
    }

    override fun getString(key: String, defValue: String?): String? =
        if (key in INT_LISTS) prefs.getInt(key, defValue?.toInt() ?: 0).toString() else prefs.getString(key, defValue)

    override fun putString(key: String, value: String?) {
        if (key in INT_LISTS) {
            prefs.edit().putInt(key, value!!.toInt()).apply()
        } else {
            prefs.edit().putString(key, value).apply()
        }
    }

    override fun getInt(key: String, defValue: Int) = prefs.getInt(key, defValue)

    override fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun getBoolean(key: String, defValue: Boolean) = prefs.getBoolean(key, defValue)

    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
