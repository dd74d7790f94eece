/*
 * Turns the AdMob SDK's initialization callback into a resumed coroutine. When the SDK reports
 * completion, it logs, sets the app ad volume, logs each adapter's status and then resumes the
 * waiting continuation once with the outcome. Any exception thrown in that work is caught by
 * runCatching and passed on as a failed Result, so the suspended caller sees it thrown.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlin.Result
import kotlin.coroutines.Continuation
import logging.DebugLog

internal class InitCompletionListener(private val continuation: Continuation<Unit>) : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        Result.runCatching {
            if (DebugLog.isLoggable(Log.INFO)) {
                
            Log.i("NetworkManagerAdMob", "Google Mobile Ads SDK Initialized.")
            }

            // 0.25f is a quarter of full volume on the SDK's 0 to 1 scale, applied to ads that
            // play sound.
            MobileAds.setAppVolume(0.25f)

            val statusMap = initializationStatus.adapterStatusMap
            for (adapterClass in statusMap.keys) {
                val status = statusMap[adapterClass]
                if (DebugLog.isLoggable(Log.DEBUG)) {
                    
                Log.d(
                    "NetworkManagerAdMob", String.format(
                        "Adapter name: %s, Description: %s, Latency: %d",
                        adapterClass, status!!.description, status.latency
                    )
                )
                }
            }
        }.also(continuation::resumeWith)
    }
}
