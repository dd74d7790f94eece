package util

import java.util.Locale

/** Language codes as the app compares them. */
object LanguageUtils {
    /** The language part of a code or tag: "en-US" and "en_us" give "en". */
    @JvmStatic
    fun code(lang: String): String = lang.split('-', '_')[0].lowercase(Locale.ROOT)

    /** The same, under the names the models use. */
    @JvmStatic
    fun languageCode(lang: String): String = code(lang)

    @JvmStatic
    fun getLanguageCode(lang: String): String = code(lang)

    @JvmStatic
    fun getLanguageId(lang: String): String = code(lang)
}
