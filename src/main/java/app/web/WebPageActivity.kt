/*
 * Opens a single URL from its intent in a WebView. The screen picks a light or dark theme from the
 * night flag, sets up the toolbar with an Up arrow, and closes when Up is pressed.
 */
package app.web

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper

/**
 * Shows one page (EXTRA_URL) in a WebView. In night mode the screen takes the dark theme, which
 * the WebView passes to the page as prefers-color-scheme: dark.
 */
class WebPageActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_NIGHT_MODE = "night_mode"
    }

    /**
     * Wraps the base context with LocaleHelper so resources follow the app's chosen language.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val night = intent.getBooleanExtra(EXTRA_NIGHT_MODE, false)
        // The theme must be set before super.onCreate and before views are inflated; the night
        // flag adds the "_Dark" suffix.
        setTheme(StaticData.getThemeResId(StaticData.themeColor, if (night) "_Dark" else "", true))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webpage_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val webView = findViewById<WebView>(R.id.webpage_view)
        // The URL extra is required; without it, the !! throws.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up only finishes this screen, which returns to the caller.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
