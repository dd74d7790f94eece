/*
 * Reacts to Play split-install session updates for the splash screen. Download and install
 * progress is passed to the activity's progress display. A finished install, or a cancellation
 * when the language is already present, continues through ensureLanguageModule. Failures and
 * missing resources are reported with showInstallMessage, and a request for user confirmation
 * opens the Play dialog under the activity's installRequestCode.
 */
package app.splash

import android.content.IntentSender
import android.util.Log
import android.widget.Toast
import logging.DebugLog
import app.errors.ErrorUtils
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.sylerel.medical.app.data.models.StaticData
import com.soft24hours.dictionaries.dictionary6.R

// --- Слушатель событий установки языков/модулей ---
// Обрабатывает статусы DOWNLOADING, INSTALLING, INSTALLED, FAILED и т.д.

class LanguageInstallListener(val activity: SplashActivity) : SplitInstallStateUpdatedListener {

    override fun onStateUpdate(state: SplitInstallSessionState) {
        // A session that lists no languages, such as a module-only install, falls back to the
        // saved language, so INSTALLED still continues with a valid language.
        val module = if (state.languages().isNotEmpty()) state.languages()[0] else StaticData.lang
        if (DebugLog.isLoggable(Log.INFO)) {
            state.status()
            module.toString()
        }
        val status = state.status()
        when (status) {
            // 2 DOWNLOADING
            SplitInstallSessionStatus.DOWNLOADING  -> {
                val total = state.totalBytesToDownload()
                val downloaded = state.bytesDownloaded()
                // The guard skips updates that arrive before the size is known, when total is 0.
                // For example, 3 of 12 MB gives 25 percent.
                if (total > 0) {
                    val percent = (downloaded.toDouble() / total * 100).toInt()
                    activity.updateProgress(percent, activity.getString(R.string.load_lang_resources))
                }
            }

            // 4 INSTALLING
            SplitInstallSessionStatus.INSTALLING -> {
                val total = state.totalBytesToDownload()
                val downloaded = state.bytesDownloaded()
                val percent = (downloaded.toDouble() / total * 100).toInt()
                activity.updateProgress(percent, activity.getString(R.string.installing_lang_resources))
            }

            // 5 INSTALLED — модуль установлен
            SplitInstallSessionStatus.INSTALLED -> {
                // The language taken from the session is passed on, not necessarily
                // StaticData.lang.
                activity.ensureLanguageModule(module)
            }

            // 6 FAILED
            SplitInstallSessionStatus.FAILED -> {
                val code = state.errorCode()
                // A network error gets a specific hint to enable Internet, and every other error
                // code is shown as a raw number.
                if (code == SplitInstallErrorCode.NETWORK_ERROR) {
                    val noIntMess = "To download resources you need to enable Internet."
                    activity.showInstallMessage(noIntMess); return
                }
                activity.showInstallMessage("Error  instaling lang: $code"); return
            }

            SplitInstallSessionStatus.CANCELED -> {
                // If the user cancels but the language was installed earlier, startup continues as
                // if the install had succeeded.
                if (activity.manager.installedLanguages.contains(StaticData.lang)) {
                    activity.ensureLanguageModule(StaticData.lang)
                } else {
                    activity.showInstallMessage("To run the program you need to download resources. Reopen the program to download resources.")
                }
            }

            SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> {
                try {
                    // The dialog's result returns to the activity under installRequestCode, and a
                    // SendIntentException is shown to the user as a long toast.
                    activity.manager.startConfirmationDialogForResult(state, activity, activity.installRequestCode)
                } catch (e: IntentSender.SendIntentException) {
                    val smsg = ErrorUtils.getMessage(e)
                    Toast.makeText(activity, smsg, Toast.LENGTH_LONG).show()
                }
            }

            else -> Unit
        }
    }
}
