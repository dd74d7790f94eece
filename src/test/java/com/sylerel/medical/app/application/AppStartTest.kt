package com.sylerel.medical.app.application

import android.view.View
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import host.AppHost
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherStartsTheApplicationAndShowsTheSplash() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val splash = AppHost().launch().current as FirstPrepare
        assertNotNull(splash.findViewById<View>(R.id.imageView_logo_round))
        assertNotNull(splash.progressView)
    }
}
