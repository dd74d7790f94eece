package com.sylerel.medical.app.ui.splashscreen

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** Holds the start's prepare work state: true once settings, links and remote config are loaded. */
class FirstPrepareViewModel(application: Application) : AndroidViewModel(application) {
    val prepareState = MutableLiveData<Boolean>()
}
