package com.sylerel.medical.app.utils.remoteConfig.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Limits of the spellfix suggestions for one language: rows with score below maxScore, at most top
 * of them, and only words longer than minLengthWordForSpellcheck.
 */
@Keep
data class ConfigSpellcheckForLang(
    @SerializedName("maxScore") var maxScore: Int = 200,
    @SerializedName("top") var top: Int = 5,
    @SerializedName("minLengthWordForSpellcheck") var minLengthWordForSpellcheck: Int = 2
)
