/*
 * Robolectric tests that change the settings screen's preferences and check three things: the
 * change reaches StaticData at once, it survives a fresh load, and it decides what a back press
 * does. A font size or ads change just closes the screen, while a theme change relaunches
 * FirstPrepare in a cleared task. StaticData is shared by all tests, so resetStaticData puts it
 * back after each one.
 */
package com.sylerel.medical.app.ui.settingscreen

import android.content.Intent
import android.os.Looper
import android.widget.SeekBar
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val app = shadowOf(settings.application)
    private val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat

    /** StaticData as a new process reads it. */
    private fun reloaded(): StaticData {
        // Clearing the flag makes load read the stored values again, so an assertion on the result
        // proves the change was written and not only held in memory.
        StaticData.isLoaded = false
        StaticData.load(settings)
        return StaticData
    }

    /** StaticData outlives a test; its settings go back to their defaults. */
    @After
    fun resetStaticData() {
        // Without this, the next test in the same JVM would start with this test's font size,
        // theme, ads choice or pending restart.
        StaticData.fontSize = SeekBarFontSizePreference.defaultValue
        StaticData.theme = 0
        StaticData.setNonPersonalizedAds(settings, false)
        StaticData.isSettingsChangeNeedRestartApp = false
    }

    @Test
    fun fontSizeAndAdsSwitchAreStoredAndReadByStaticDataWithoutARestart() {
        // Runs pending layout so the preference list has bound the seek bar view that findViewById
        // looks for.
        shadowOf(Looper.getMainLooper()).idle()
        val seekBar = settings.findViewById<SeekBar>(R.id.font_size_seekbar)
        // The bar counts from MIN_SIZE, so progress is the font size minus MIN_SIZE; size 20 is
        // progress 20 - MIN_SIZE.
        assertEquals(SeekBarFontSizePreference.defaultValue - SeekBarFontSizePreference.MIN_SIZE, seekBar.progress)
        seekBar.progress = 20 - SeekBarFontSizePreference.MIN_SIZE
        // Setting progress in code tells the listener fromUser false, so the listener is called by
        // hand with true, as a drag would.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, seekBar.progress, true)
        assertEquals(20, StaticData.fontSize)

        // The switch starts off after resetStaticData, so one click turns it on.
        fragment.findPreference<SwitchPreferenceCompat>("non_personalized_ads")!!.performClick()
        assertTrue(StaticData.isNonPersonalizedAds())

        assertEquals(20, reloaded().fontSize)
        assertTrue(reloaded().isNonPersonalizedAds())

        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        // No restart was needed, so closing starts no other screen.
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun aThemeChangeRestartsTheAppThroughRestartAppAndNewScreensTakeIt() {
        val theme = fragment.findPreference<ListPreference>("theme")!!
        // What the preference's list dialog does with the chosen entry
        if (theme.callChangeListener("1")) theme.value = "1"
        assertEquals(1, StaticData.theme)
        assertTrue(StaticData.isSettingsChangeNeedRestartApp)

        settings.onBackPressed()
        val restart = app.nextStartedActivity
        assertEquals(FirstPrepare::class.java.name, restart.component!!.className)
        // CLEAR_TASK with NEW_TASK removes every open screen, so all of them are built again under
        // the new theme.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags)
        assertTrue(settings.isFinishing)
        assertFalse(StaticData.isSettingsChangeNeedRestartApp)

        assertEquals(1, reloaded().theme)
        val next = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val light = next.theme.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.isLightTheme))
        assertFalse(light.getBoolean(0, true))
        light.recycle()
    }
}
