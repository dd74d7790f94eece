/*
 * Checks RemoteConfigLoader against an AppConfig subclass whose defaults map is extended, so load
 * has values that differ from the fields' starting values. The tests cover typed parsing of JSON,
 * colour and number entries, malformed entries being logged while their fields are kept, and a
 * second load doing nothing. load blocks on the coroutine and then idles the main looper, so
 * anything posted there has run before the assertions.
 */
package app.remoteconfig

import android.graphics.Color
import android.os.Looper
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RemoteConfigLoaderTest {

    /** An AppConfig whose defaults differ from its starting values in the given keys. */
    private class Config(private val changed: Map<String, Any>) : AppConfig() {
        /**
         * Map plus lets later entries win, so the given keys replace the parent's values for the
         * same keys.
         */
        override fun buildDefaults(gson: Gson) = super.buildDefaults(gson) + changed
    }

    private fun load(config: AppConfig) {
        runBlocking { RemoteConfigLoader(config).load() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadFillsTheFieldsTheAppReadsFromTheDefaults() {
        // JSON strings become settings objects, hex colours become Android colour ints, and the
        // Long cycle count is read into an Int field.
        val config = Config(mapOf(
            "crosspromo_settings" to """{"showTimeout":1234,"textColor":"#FF0000"}""",
            "fullscreen_ads_cycle_count" to 7L,
            "scanner_active_rewarded_dialog_ok_color" to "#00FF00",
            "scanner_active_rewarded_dialog_bay_premium_color" to "#0000FF",
            "auth_service_soundex1" to "c291bmQ=",
            "auth_service_soundexpart" to "cGFydA==",
            "config_spellcheck" to """{"langs":{"de":{"maxScore":99,"top":2,"minLengthWordForSpellcheck":4}}}""",
            "features_qa_with_citations_service_params" to """{"baseUrl":"http://127.0.0.1:1/qa/","maxPollAttempts":4}""",
        ))
        load(config)

        assertTrue(config.isLoaded)
        assertEquals(1234L, config.crossPromoSettings.showTimeout)
        assertEquals(Color.RED, config.crossPromoSettings.textColor)
        assertEquals(7, config.fullscreenAdsCycleCount)
        assertEquals(Color.GREEN, config.dialogButtonColor)
        assertEquals(Color.BLUE, config.dialogNeutralButtonColor)
        // These strings are copied unchanged; the loader does not transform them.
        assertEquals("c291bmQ=", config.soundEx1)
        assertEquals("cGFydA==", config.soundexPart)
        assertEquals(99, config.configSpellcheck.forLang("de").maxScore)
        // Only "de" is in the JSON, so "en" falls back and gives 200.
        assertEquals(200, config.configSpellcheck.forLang("en").maxScore)
        assertEquals("http://127.0.0.1:1/qa/", config.qaWithCitationsServiceParams.baseUrl())
        assertEquals(4, config.qaWithCitationsServiceParams.maxPollAttempts())
        // Unchanged keys keep the starting values, which point at this machine.
        assertEquals("http://127.0.0.1:8765/", config.featuresSearchByImageServiceParams.imageClassify.baseUrl())
        // A key that is not in the map leaves its field at 3.
        assertEquals(3, config.fullscreenAdsCountFromInstall)
    }

    @Test
    fun malformedValuesAreLoggedAndKeepTheirDefaults() {
        val config = Config(mapOf(
            "config_spellcheck" to "{not json",
            "scanner_active_rewarded_dialog_ok_color" to "",
            "auth_service_soundex1" to "later",
        ))
        // Saves the starting values so the assertions can show that the bad entries left them
        // untouched.
        val spellcheck = config.configSpellcheck
        val color = config.dialogButtonColor
        load(config)

        assertEquals(spellcheck, config.configSpellcheck)
        assertEquals(color, config.dialogButtonColor)
        // Keys after the bad ones are still read.
        assertEquals("later", config.soundEx1)
        // The logs contain the raw bad JSON and a "Bad color" line for the empty colour string.
        val logged = ShadowLog.getLogs().map { it.msg }
        assertTrue(logged.any { it.contains("{not json") })
        assertTrue(logged.any { it.contains("Bad color") })
    }

    @Test
    fun aSecondLoadReturnsAtOnce() {
        val config = Config(mapOf("auth_service_soundex1" to "remote"))
        load(config)
        // Changes a field after the first load; the second load leaves it alone, which shows it
        // returns without reading the defaults again.
        config.soundEx1 = "kept"
        load(config)
        assertEquals("kept", config.soundEx1)
    }
}
