package app.remoteconfig

import com.google.gson.JsonParser
import logging.DebugLog

/**
 * Texts that remote config supplies by key (dialog and menu texts), merged from one or more JSON
 * objects of the form {"key": "text"}. A later parse overwrites the keys it names.
 */
class RemoteStrings {
    private val texts = HashMap<String, String>()

    /** Adds the texts of one JSON object; an empty or malformed payload is logged and changes nothing. */
    @Synchronized
    fun parse(json: String) {
        if (json.isBlank()) return
        try {
            val parsed = HashMap<String, String>()
            for ((key, value) in JsonParser.parseString(json).asJsonObject.entrySet()) {
                if (value.isJsonPrimitive) parsed[key] = value.asString
            }
            texts.putAll(parsed)
        } catch (e: RuntimeException) {
            DebugLog.error("RemoteConfig", e) { "Failed to parse remote strings: $json" }
        }
    }

    /** The text under key, or null when remote config gave none. */
    @Synchronized
    operator fun get(key: String): String? = texts[key]
}
