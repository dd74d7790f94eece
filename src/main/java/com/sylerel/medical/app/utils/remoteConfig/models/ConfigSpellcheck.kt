package com.sylerel.medical.app.utils.remoteConfig.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Remote config "config_spellcheck": spellcheck limits, with per-language overrides by language
 * code.
 */
@Keep
data class ConfigSpellcheck(
    @SerializedName("default") var defaultLimits: ConfigSpellcheckForLang? = ConfigSpellcheckForLang(),
    @SerializedName("langs") var langs: Map<String, ConfigSpellcheckForLang>? = emptyMap()
) {
    /** The limits for lang, else the default ones. */
    fun forLang(lang: String): ConfigSpellcheckForLang =
        langs?.get(lang) ?: defaultLimits ?: ConfigSpellcheckForLang()
}
