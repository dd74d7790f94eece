package com.sylerel.medical.app.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.sylerel.medical.app.application.MyApplication
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import logging.DebugLog

/**
 * Asks the consent SDK whether a consent form is needed, then starts the ads; shows the consent
 * and privacy forms when asked.
 */
class ConsentManager private constructor(context: Context) {

    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    /**
     * Refreshes the consent status and starts AdsManager.launchInit, telling it whether the
     * consent form must be shown before banners. A failed refresh starts the ads without the form.
     */
    fun initConsent(weakActivity: WeakReference<out Activity>) {
        val activity = weakActivity.get() ?: return
        val params = ConsentRequestParameters.Builder().build()
        consentInformation.requestConsentInfoUpdate(activity, params, {
            launchAdsInit(consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED)
        }, { error ->
            if (DebugLog.isLoggable(Log.WARN)) Log.w(TAG, "consent info update failed: ${error.message}")
            launchAdsInit(false)
        })
    }

    private fun launchAdsInit(needConsentFormShow: Boolean) {
        MyApplication.application().scope.launch {
            AdsManager.adsManagerInstance.launchInit(needConsentFormShow)
        }
    }

    /** Shows the consent form if one is required; onDismissed gets the form's error, if any. */
    fun showConsentForm(activity: Activity, onDismissed: (FormError?) -> Unit) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            onDismissed(formError)
        }
    }

    /**
     * Shows the privacy options form where the user must be offered one; a form closed with an
     * error counts as declined. Where none is required, the user is taken as accepting.
     */
    fun showPrivacyPolicyDialog(activity: Activity, onDecline: () -> Unit, onAccept: () -> Unit) {
        if (consentInformation.privacyOptionsRequirementStatus !=
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        ) {
            onAccept()
            return
        }
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError == null) onAccept() else onDecline()
        }
    }

    companion object {
        private const val TAG = "ConsentManager"

        @Volatile
        private var instance: ConsentManager? = null

        @JvmStatic
        fun getInstance(context: Context): ConsentManager =
            instance ?: synchronized(this) {
                instance ?: ConsentManager(context.applicationContext).also { instance = it }
            }
    }
}
