package com.sylerel.medical.app.utils.remoteConfig.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Remote config "reward_by_enter_app_config": the award points one entry into the app earns. */
@Keep
data class RewardByEnterAppConfig(
    @SerializedName("enabled") var enabled: Boolean = true,
    @SerializedName("reward") var reward: Int = 10
)
