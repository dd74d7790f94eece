/*
 * Initializes the manager's networks one at a time, ordered by NetworkOrderComparator, waiting for
 * each suspending init before the next starts.
 */
package com.sylerel.medical.app.ads

import android.content.Context

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

import logging.DebugLog

internal suspend fun AdsManager.initNetworks(context: Context) {
    DebugLog.d<AdsManager> { "initializeAdsNetworks start networks: $networks" }
    // sortedWith returns a new sorted list, so the networks collection keeps its own order.
    for (networkManager in networks.sortedWith(NetworkOrderComparator())) {

        // One network's failure is logged and skipped, so later networks still initialize; a
        // cancelled init stops here.
        try {
            DebugLog.d<AdsManager> { "initializeAdsNetworks start networks ${networkManager.network}" }
            networkManager.init(context)
            DebugLog.d<AdsManager> { "initializeAdsNetworks end networks ${networkManager.network}" }
        } catch (t: Throwable) {
            // Throws if the coroutine is no longer active, so cancellation caught here ends the
            // loop instead of being logged as a network error.
            currentCoroutineContext().ensureActive()
            DebugLog.e<AdsManager>(t) { "initializeAdsNetworks start failed networks ${networkManager.network}" }
        }
    }

    DebugLog.d<AdsManager> { "initializeAdsNetworks end networks" }
}
