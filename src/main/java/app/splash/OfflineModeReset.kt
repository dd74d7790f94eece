/*
 * Turns offline images off and saves the settings before continuing with the current language
 * through ensureLanguageModule.
 */
package app.splash

import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.data.models.StaticData

class OfflineModeReset(val activity: SplashActivity) {

    fun reset() {
        StaticData.images_offline = false
        StaticData.saveSettings(activity.baseContext, AppAccess.app().scope)
        activity.ensureLanguageModule(StaticData.lang)
    }

}
