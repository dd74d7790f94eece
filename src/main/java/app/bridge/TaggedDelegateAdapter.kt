/*
 * Reacts to a failed Play services task for the splash screen by logging the exception. If the
 * current language counts as installed, it re-runs the language module setup; otherwise it shows a
 * message asking the user to reopen the app and download resources.
 */
package app.bridge

import app.errors.ErrorUtils
import logging.DebugLog
import app.splash.INSTALL_LOG
import app.splash.SplashActivity
import com.google.android.gms.tasks.OnFailureListener
import com.sylerel.medical.app.data.models.StaticData

class TaggedDelegateAdapter(
    @JvmField val target: Any,
    @JvmField val kind: Int
) :
    OnFailureListener {
    // The ad SDKs' roles of this class stay out of the build, in unbuilt/.

    override fun onFailure(exception: Exception) {
        DebugLog.logError("SplitMsg", exception, INSTALL_LOG)
        // Any other target type throws ClassCastException here.
        val activity = target as SplashActivity
        if (activity.manager.installedLanguages.contains(StaticData.lang)) {
            activity.ensureLanguageModule(StaticData.lang)
        } else {
            activity.showInstallMessage("Error: ${ErrorUtils.describe(exception)}. To run the program you need to download resources. Reopen the program to download resources.")
        }
    }
}
