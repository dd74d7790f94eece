/*
 * Loads stored settings into StaticData with the given context, then calls
 * AppAccess.isInfoLoggable() and ignores its result.
 */
package app.splash

import android.content.Context
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.data.models.StaticData

class AdsInitTask(private val context: Context) {
    /**
     * Settings are loaded before AppAccess.isInfoLoggable() runs.
     */
    suspend fun run() {
        StaticData.loadSettings(context)
        AppAccess.isInfoLoggable()
    }
}
