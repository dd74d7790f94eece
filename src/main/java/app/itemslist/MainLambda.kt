/*
 * Packs fifteen no-argument callbacks into one () -> Any class. Each shared companion instance
 * carries a private integer kind, and invoke switches on it. Depending on the kind, it returns a
 * fixed log message, runs a side effect (a PreferencesHelper session flag or an EventBus post) and
 * returns Unit, or just returns Unit. Instances are passed as message suppliers, for example to
 * DebugLog.logError.
 */
package app.itemslist

import android.util.Log
import logging.DebugLog
import com.sylerel.medical.app.events.EventDialogExportImport
import com.sylerel.medical.app.events.EventFulltextRewardedSuccess
import com.sylerel.medical.app.events.EventShowDialogClearHistory
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import org.greenrobot.eventbus.EventBus

/**
 * Shared no-argument callbacks: log message suppliers and session flag / event actions, selected by [kind].
 */
internal class MainLambda private constructor(private val kind: Int) : () -> Any {
    /**
     * Typed Any because message kinds yield a String and the others yield Unit. A caller expecting
     * text gets Unit if it is handed an action kind.
     */
    override fun invoke(): Any = when (kind) {
        KIND_SCROLL_LOG -> "onScrollStateChanged"
        KIND_ENABLE_FULLTEXT -> {
            PreferencesHelper.turnOnFulltextSearchForSession()
            Unit
        }
        KIND_FULLTEXT_REWARDED -> {
            DebugLog.isLoggable(Log.DEBUG)
            EventBus.getDefault().post(EventFulltextRewardedSuccess())
            Unit
        }
        KIND_SCANNER_FAILED_LOG -> "failed startScannerOnline"
        KIND_FEATURE_NOT_SUPPORTED_LOG -> "onInstallReferrerSetupFinished failed FEATURE_NOT_SUPPORTED"
        KIND_SERVICE_UNAVAILABLE_LOG -> "onInstallReferrerSetupFinished failed SERVICE_UNAVAILABLE"
        // This kind and KIND_UNIT both do nothing but return Unit.
        KIND_NO_OP -> Unit
        KIND_CLEAR_HISTORY_FLAG -> {
            PreferencesHelper.turnOnClearHistoryActiveForSession()
            Unit
        }
        KIND_SHOW_CLEAR_HISTORY_DIALOG -> {
            EventBus.getDefault().post(EventShowDialogClearHistory())
            Unit
        }
        KIND_UNIT -> Unit
        KIND_EXPORT_IMPORT_FLAG -> {
            PreferencesHelper.turnOnExportImportActiveForSession()
            Unit
        }
        KIND_SHOW_EXPORT_IMPORT_DIALOG -> {
            EventBus.getDefault().post(EventDialogExportImport())
            Unit
        }
        KIND_INIT_LOG -> "init"
        // Kind 14 has no branch of its own, so it reaches the else message. The constructor is
        // private, so no other kind value can arrive there.
        KIND_INSTALL_FAILED_LOG -> "installFeature addOnFailureListener"
        else -> "startDownloadFulltext splitInstallManager.startInstall(request)"
    }

    /**
     * There is one instance per kind, created when the companion is first used. The private
     * constructor makes these fifteen the only MainLambda objects.
     */
    companion object {
        val SCROLL = MainLambda(KIND_SCROLL_LOG)
        val ENABLE_FULLTEXT = MainLambda(KIND_ENABLE_FULLTEXT)
        val FULLTEXT_REWARDED = MainLambda(KIND_FULLTEXT_REWARDED)
        val SCANNER_FAILED = MainLambda(KIND_SCANNER_FAILED_LOG)
        val FEATURE_NOT_SUPPORTED = MainLambda(KIND_FEATURE_NOT_SUPPORTED_LOG)
        val SERVICE_UNAVAILABLE = MainLambda(KIND_SERVICE_UNAVAILABLE_LOG)
        val NO_OP = MainLambda(KIND_NO_OP)
        val CLEAR_HISTORY_FLAG = MainLambda(KIND_CLEAR_HISTORY_FLAG)
        val SHOW_CLEAR_HISTORY_DIALOG = MainLambda(KIND_SHOW_CLEAR_HISTORY_DIALOG)
        val UNIT = MainLambda(KIND_UNIT)
        val EXPORT_IMPORT_FLAG = MainLambda(KIND_EXPORT_IMPORT_FLAG)
        val SHOW_EXPORT_IMPORT_DIALOG = MainLambda(KIND_SHOW_EXPORT_IMPORT_DIALOG)
        val INIT = MainLambda(KIND_INIT_LOG)
        val INSTALL_FAILED = MainLambda(KIND_INSTALL_FAILED_LOG)
        val DOWNLOAD_FULLTEXT = MainLambda(KIND_DOWNLOAD_FULLTEXT_LOG)
    }
}

/**
 * Each code must stay distinct and match its branch in invoke. With a duplicate, the first
 * matching branch wins and the later one becomes unreachable.
 */
private const val KIND_SCROLL_LOG = 0
private const val KIND_ENABLE_FULLTEXT = 1
private const val KIND_FULLTEXT_REWARDED = 2
private const val KIND_SCANNER_FAILED_LOG = 3
private const val KIND_FEATURE_NOT_SUPPORTED_LOG = 4
private const val KIND_SERVICE_UNAVAILABLE_LOG = 5
private const val KIND_NO_OP = 6
private const val KIND_CLEAR_HISTORY_FLAG = 7
private const val KIND_SHOW_CLEAR_HISTORY_DIALOG = 8
private const val KIND_UNIT = 9
private const val KIND_EXPORT_IMPORT_FLAG = 10
private const val KIND_SHOW_EXPORT_IMPORT_DIALOG = 11
private const val KIND_INIT_LOG = 12
private const val KIND_INSTALL_FAILED_LOG = 13
private const val KIND_DOWNLOAD_FULLTEXT_LOG = 14
