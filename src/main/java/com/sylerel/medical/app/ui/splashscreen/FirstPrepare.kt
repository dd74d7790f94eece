package com.sylerel.medical.app.ui.splashscreen

import android.os.Bundle
import androidx.activity.viewModels
import app.splash.PrepareStateMerger
import app.splash.SplashActivity

/**
 * The launcher screen: the splash, opened on a deep link with the dictionary language
 * (lang_code) to show. It goes on once its prepare work and billing state have both arrived.
 */
class FirstPrepare : SplashActivity() {
    val firstPrepareViewModel: FirstPrepareViewModel by viewModels()
    val billingViewModel: BillingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        targetLanguage = intent.getStringExtra("lang_code") ?: ""
        super.onCreate(savedInstanceState)
        PrepareStateMerger(this).merge()
    }
}
