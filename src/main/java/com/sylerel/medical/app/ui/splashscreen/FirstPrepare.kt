package com.sylerel.medical.app.ui.splashscreen

import android.os.Bundle
import app.splash.SplashActivity

/**
 * The launcher screen: the splash, opened on a deep link with the dictionary language
 * (lang_code) to show.
 */
class FirstPrepare : SplashActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        targetLanguage = intent.getStringExtra("lang_code") ?: ""
        super.onCreate(savedInstanceState)
    }
}
