/*
 * Shows the About screen. The activity wraps its context in the stored app language, applies
 * screen settings, and sets a toolbar with a custom title and the app version. It then binds each
 * paired image and text row to a debounced AboutClickHandler that carries its own integer code.
 * The up arrow finishes the activity with its transition. The static sendSupportEmail passes a
 * support address, the app name, an "about" tag and one more string to ClickUtils.sendEmail.
 */
package com.sylerel.medical.app.ui.aboutscreen

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.splitcompat.SplitCompat
import app.about.AboutClickHandler
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper
import app.support.ClickUtils
import com.soft24hours.dictionaries.dictionary6.R

class AboutActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun sendSupportEmail(activity: AboutActivity) {
            // Resource strings are resolved through the given activity, so they come out in the
            // locale that its attachBaseContext applied.
            ClickUtils.sendEmail(
                activity,
                activity.getString(R.string.emailSupport),
                activity.getString(R.string.app_name),
                "about",
                activity.getString(R.string.changeEmail)
            )
        }
    }

    override fun attachBaseContext(base: Context) {
        // The base context is replaced by one carrying the saved language before anything reads
        // resources. SplitCompat is then installed on this activity so code and resources from
        // installed splits can be reached from it.
        super.attachBaseContext(LocaleHelper.onAttach(base))
        SplitCompat.installActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate, so whatever it sets is in place before the base class
        // builds the window.
        StaticData.applyScreenSettings(this, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aboutscreen_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The !! relies on setSupportActionBar above having just installed the toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Set Custom title, in place of the action bar's own
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(R.string.About)

        // The version view is optional in the layout; when present it shows versionName formatted
        // into the version string.
        val verAppTxt: TextView? = this.findViewById(R.id.ver_app_txt)
        verAppTxt?.let { txt ->
            txt.text = String.format(getString(R.string.version), packageManager.getPackageInfo(packageName, 0).versionName)
        }

        // The image and text of each row get consecutive codes (2/3, 4/5, 6/7, 8/9, and 0/1 for
        // contact), all with the same 1000 debounce value. A row missing from the layout is
        // skipped by the safe call.
        findViewById<View>(R.id.privacy_policy_img)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 2)
            )
        }

        findViewById<View>(R.id.privacy_policy_txt)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 3)
            )
        }

        findViewById<View>(R.id.app_in_google_play_img)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 4)
            )
        }

        findViewById<View>(R.id.app_in_google_play_txt)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 5)
            )
        }

        findViewById<View>(R.id.our_app_in_google_play_img)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 6)
            )
        }

        findViewById<View>(R.id.our_app_in_google_play_txt)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 7)
            )
        }

        findViewById<View>(R.id.open_sources_licenses_img)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 8)
            )
        }

        findViewById<View>(R.id.open_sources_licenses_txt)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 9)
            )
        }

        findViewById<View>(R.id.contact_us_img)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 0)
            )
        }

        findViewById<View>(R.id.contact_us_txt)?.let {
            ClickUtils.setDebouncedClickListener(
                it,
                1000,
                AboutClickHandler(this, 1)
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        when (id) {
            android.R.id.home -> {
                // Up behaves like back here: the activity closes and runs any shared-element
                // return transition.
                supportFinishAfterTransition()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


}
