package com.sylerel.medical.app.ui.settingscreen

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.data.models.StaticData

/**
 * The preferences of R.xml.settings, kept in StaticData's SharedPreferences under the keys it
 * reads (through SettingsDataStore). Each change is read back into StaticData at once; the ads
 * switch goes on to the ad networks through AdsManager; a theme change asks for a restart.
 */
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        /** Settings that the screens already open would not pick up. */
        private val RESTART_KEYS = setOf("theme")
    }

    private fun settings(): SharedPreferences =
        requireContext().getSharedPreferences(StaticData.PREFS, Context.MODE_PRIVATE)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.preferenceDataStore = SettingsDataStore(settings())
        setPreferencesFromResource(R.xml.settings, rootKey)
    }

    override fun onResume() {
        super.onResume()
        settings().registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        settings().unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        StaticData.load(requireContext(), true)
        if (key == "non_personalized_ads") {
            AdsManager.adsManagerInstance.setNonPersonalizedAdsStatus(requireContext(), StaticData.isNonPersonalizedAds())
        }
        if (key in RESTART_KEYS) {
            StaticData.isSettingsChangeNeedRestartApp = true
        }
    }
}
