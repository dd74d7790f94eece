/*
 * A Robolectric test that walks the main screen's drawer to About and Settings, chooses theme 1,
 * and checks that the back press relaunches FirstPrepare. It then checks that a main screen built
 * after the settings load again is dark. StaticData is shared by every test in the JVM, so
 * resetStaticData returns its theme and restart flag to their defaults.
 */
package com.sylerel.medical.app.ui.settingscreen

import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsFromDrawerTest {
    @After
    fun resetStaticData() {
        StaticData.theme = 0
        StaticData.isSettingsChangeNeedRestartApp = false
    }

    @Test
    fun theDrawerOpensAboutAndSettingsAndTheRestartLandsOnADarkMainScreen() {
        val app = MyApplication.getInstance()
        // Readies the database and settings, as the start path would, before the main screen
        // opens.
        app.dictionary.unzipMainDatabase(app)
        StaticData.load(app)
        val started = shadowOf(app)
        val main = Robolectric.buildActivity(ItemsListActivity::class.java).setup().get()

        // With true, the drawer runs the item's listener as a tap does; Robolectric only records
        // the started intent, so the next line builds the activity from it.
        main.drawer!!.setSelection(4, true)
        val about = Robolectric.buildActivity(AboutActivity::class.java, started.nextStartedActivity).setup().get()
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.ver_app_txt).text.toString())

        main.drawer!!.setSelection(6, true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started.nextStartedActivity).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        val theme = fragment.findPreference<ListPreference>("theme")!!
        // What the preference's list dialog does with the chosen entry
        if (theme.callChangeListener("1")) theme.value = "1"
        settings.onBackPressed()

        // restartApp relaunches the app's first screen; from there the start path loads the
        // settings and opens the main screen, as here.
        val restart = started.nextStartedActivity
        assertEquals(FirstPrepare::class.java.name, restart.component!!.className)
        // Clearing the in-memory theme first makes the dark result depend on what load reads back
        // from storage.
        StaticData.theme = 0
        StaticData.load(app, true)
        val again = Robolectric.buildActivity(ItemsListActivity::class.java).setup().get()
        val light = again.theme.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.isLightTheme))
        // The default true makes a theme that lacks the attribute fail this check too.
        assertFalse(light.getBoolean(0, true))
        light.recycle()
    }
}
