package com.sylerel.medical.app.ui.splashscreen

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.splash.AdsLifecycleSetup

/**
 * The splash's billing state: whether premium is on. It emits once, after the billing repository
 * has been joined to the process lifecycle; the splash waits for it and its prepare state.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {
    val billingState: LiveData<Boolean> = liveData {
        emit(AdsLifecycleSetup().run())
    }
}
