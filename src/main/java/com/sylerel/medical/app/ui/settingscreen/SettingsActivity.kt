package com.sylerel.medical.app.ui.settingscreen

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper

/**
 * The settings screen (SettingsFragment). Leaving it after a change that takes effect only on a
 * restart (StaticData.isSettingsChangeNeedRestartApp) restarts the app, which opens the main
 * screen again with the change in force.
 */
class SettingsActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StaticData.applyScreenSettings(this, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settingscreen_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, SettingsFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            close()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        close()
    }

    private fun close() {
        if (StaticData.isSettingsChangeNeedRestartApp) {
            // Cleared first, so the restart happens once per change.
            StaticData.isSettingsChangeNeedRestartApp = false
            MyApplication.getInstance().restartApp(this)
        } else {
            finish()
        }
    }
}
