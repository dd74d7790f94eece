/*
 * Decides whether the current language and its features module must be installed. If so, it starts
 * one combined split-install request and shows 0 percent progress. Otherwise it goes straight to
 * ensureLanguageModule. Any Throwable raised along the way is turned into a stack-trace message
 * and passed to showInstallMessage.
 */
package app.splash

import android.util.Log
import app.bridge.TaggedDelegateAdapter
import logging.DebugLog
import com.appodeal.ads.utils.reflection.AppAccess
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.soft24hours.dictionaries.dictionary6.R

class LanguageLoader(val activity: SplashActivity) {

    suspend fun load() {

        try {

            val lang = StaticData.lang
            DebugLog.isLoggable(Log.INFO)

            val installedModules = activity.manager.installedModules
            // The features module name is formed from a string template and the language code, and
            // it is compared against the names of the installed modules.
            val featuresName = activity.getString(
                R.string.features_name_template,
                lang
            )
            val needFeaturesInstall = !installedModules.contains(featuresName)

            val builder = SplitInstallRequest.newBuilder()
            var needInstall = false


            // The language and the fts module are requested only when the base needs an install or
            // upgrade and the language is not yet installed.
            if (RepoItems.needInstallOrUpgradeBase() && !activity.manager.installedLanguages.contains(lang)) {
                DebugLog.isLoggable(Log.INFO)
                builder.addLanguage(LocaleHelper.getLocaleForLang(lang))
                builder.addModule(AppAccess.context().getString(R.string.features_fts_name_template))
                needInstall = true
            }
            if (needFeaturesInstall) {
                // The features module is requested only when offline images are enabled.
                if (StaticData.images_offline) {
                    DebugLog.isLoggable(Log.INFO)
                    builder.addModule(featuresName)
                    needInstall = true
                }
            }
            if (needInstall) {

                val request = builder.build()

                // startInstall is asynchronous, and a failure of its task goes to the
                // TaggedDelegateAdapter.
                activity.manager.startInstall(request)
                    .addOnFailureListener(TaggedDelegateAdapter(activity, 27))

                DebugLog.isLoggable(Log.INFO)

                activity.updateProgress(0, activity.getString(R.string.init_lang_resources))

            } else {
                DebugLog.isLoggable(Log.INFO)
                // Nothing needs installing, so startup continues without a request.
                activity.ensureLanguageModule(lang);
            }

        } catch (t: Throwable) {
            var message = ""
            // The message is built only from stack frames, one per line, without the exception's
            // own message.
            for (frame in t.stackTrace) {
                message += frame.toString() + "\n"
            }
            message = "Error in loadAndSwitchLanguage: ${message}"
            activity.showInstallMessage(message)
        }
    }

}
