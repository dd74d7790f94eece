/*
 * Reports a successful rewarded ad for the given place to TrackerUtils and then runs onRewarded.
 */
package app.dialog

import android.util.Log
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.RewardItem
import com.sylerel.medical.app.utils.analytics.TrackerUtils

import java.util.Objects

import logging.DebugLog

/** === КОЛЛБЭК ПРИ УСПЕШНОМ ПОЛУЧЕНИИ НАГРАДЫ ОТ РЕКЛАМЫ === */
class RewardedSuccessCallback(
    private val place: AdsManager.Companion.Place,
    private val onRewarded: () -> Unit
) : (RewardItem) -> Unit {

    override fun invoke(rewardItem: RewardItem) {
        if (DebugLog.isLoggable(Log.DEBUG)) {
            Objects.toString(rewardItem)
        }
        // Tracking runs before onRewarded, so the event is recorded even if the callback throws.
        TrackerUtils.rewarded_ads_success(place.id)
        onRewarded()
    }
}
