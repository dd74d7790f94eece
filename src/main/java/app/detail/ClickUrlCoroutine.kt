/*
 * Handles a clicked link by preloading the detail screen, showing an interstitial ad, then
 * launching the link, all under the owner's load mutex so concurrent clicks run one at a time.
 */
package app.detail

import android.os.SystemClock
import android.util.Log
import logging.DebugLog
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.events.EventClickUrl
import com.sylerel.medical.app.events.EventLaunchFromLink
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ClickUrlCoroutine(private val owner: DetailActivityBase, private val event: EventClickUrl) {
    suspend fun run() {
        DebugLog.isLoggable(Log.DEBUG)

        owner.loadMutex.withLock {
            // Clicks within 3 seconds of the previous handled one are ignored
            if (SystemClock.elapsedRealtime() - DetailActivityBase.lastClickTime > 3000) {
                DebugLog.isLoggable(Log.DEBUG)
                // The timestamp lives on DetailActivityBase, not the owner, so the 3-second window
                // spans instances; it is set before the slower work.
                DetailActivityBase.lastClickTime = SystemClock.elapsedRealtime()

                // Preload runs on the main thread and completes before the ad and launch.
                withContext(Dispatchers.Main.immediate) {
                    DetailPreloadAction(owner).run()
                }

                AdsManager.adsManagerInstance.showInterstitialAds(WeakReference(owner))
                DetailActivityBase.launchFromLink(owner, EventLaunchFromLink(event.type, event.url))
            }
        }
    }
}
