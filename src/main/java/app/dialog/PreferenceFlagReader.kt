package app.dialog

import android.content.SharedPreferences

/** Reads the boolean flag stored under [key], defaulting to false. */
class PreferenceFlagReader(
    private val preferences: SharedPreferences,
    private val key: String,
) {

    /**
     * A flag that was never written reads as false.
     */
    fun read(): Boolean = preferences.getBoolean(key, false)
}
