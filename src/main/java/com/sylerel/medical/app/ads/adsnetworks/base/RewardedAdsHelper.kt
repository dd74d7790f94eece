package com.sylerel.medical.app.ads.adsnetworks.base

import android.app.Activity
import java.lang.ref.WeakReference

/** One network's rewarded ad: loads itself, shows when loaded. */
interface RewardedAdsHelper {
    val isLoaded: Boolean

    /** Returns whether the ad was shown. */
    fun show(
        weakActivity: WeakReference<Activity>,
        onRewarded: (RewardItem) -> Unit,
        onAdDismissed: () -> Unit,
    ): Boolean

    suspend fun show(weakActivity: WeakReference<Activity>): RewardStatus

    sealed class RewardStatus {
        data class Success(val rewardItem: RewardItem) : RewardStatus()
        data class Failed(val message: String) : RewardStatus()
    }
}
