/*
 * Keeps installed modules and languages in shared preferences and plays each install as status
 * updates posted to the main looper; unlike the store service, it downloads nothing, installs at
 * once and fails with NETWORK_ERROR only when no network is connected.
 */
package host.splitinstall

import android.app.Activity
import android.app.ActivityThread
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.common.IntentSenderForResultStarter
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import java.util.Locale

/**
 * Stand-in for the store's feature-delivery service (a host service, not rebuilt here). It keeps
 * the installed modules and languages in SharedPreferences and installs a request at once: the
 * listeners see DOWNLOADING, INSTALLING and INSTALLED on the main looper, as from the store.
 * Without a network the session fails with NETWORK_ERROR; cancelInstall cancels a running one.
 */
class LocalSplitInstallManager(context: Context) : SplitInstallManager {
    private val started = context.applicationContext

    /** The running application: the store serves whichever app process asks. */
    private val app: Context get() = ActivityThread.currentApplication() ?: started
    private val prefs get() = app.getSharedPreferences("split_install", Context.MODE_PRIVATE)
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashSet<SplitInstallStateUpdatedListener>()
    private val cancelled = HashSet<Int>()
    private var lastSessionId = 0

    override fun getInstalledModules(): Set<String> = prefs.getStringSet("modules", emptySet())!!.toSet()

    override fun getInstalledLanguages(): Set<String> = prefs.getStringSet("languages", emptySet())!!.toSet()

    override fun startInstall(request: SplitInstallRequest): Task<Int> {
        val sessionId = ++lastSessionId
        val modules = request.moduleNames
        val languages = request.languages.map { it.toLanguageTag() }
        // A made-up size of 1024 bytes per requested module or language; the store reports real
        // download sizes.
        val size = 1024L * (modules.size + languages.size)
        fun post(status: Int, done: Long, error: Int = SplitInstallErrorCode.NO_ERROR) = handler.post {
            if (sessionId in cancelled) return@post
            if (status == SplitInstallSessionStatus.INSTALLED) {
                prefs.edit().putStringSet("modules", installedModules + modules)
                    .putStringSet("languages", installedLanguages + languages).commit()
            }
            val state = SplitInstallSessionState.create(sessionId, status, error, done, size, modules, languages)
            listeners.toList().forEach { it.onStateUpdate(state) }
        }
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        if (network?.isConnected != true) {
            post(SplitInstallSessionStatus.FAILED, 0, SplitInstallErrorCode.NETWORK_ERROR)
        } else {
            post(SplitInstallSessionStatus.DOWNLOADING, 0)
            post(SplitInstallSessionStatus.DOWNLOADING, size)
            post(SplitInstallSessionStatus.INSTALLING, size)
            post(SplitInstallSessionStatus.INSTALLED, size)
        }
        return Tasks.forResult(sessionId)
    }

    override fun cancelInstall(sessionId: Int): Task<Void> {
        cancelled += sessionId
        val state = SplitInstallSessionState.create(sessionId, SplitInstallSessionStatus.CANCELED,
            SplitInstallErrorCode.NO_ERROR, 0, 0, emptyList(), emptyList())
        handler.post { listeners.toList().forEach { it.onStateUpdate(state) } }
        return Tasks.forResult(null)
    }

    override fun registerListener(listener: SplitInstallStateUpdatedListener) {
        listeners += listener
    }

    override fun unregisterListener(listener: SplitInstallStateUpdatedListener) {
        listeners -= listener
    }

    override fun zza(listener: SplitInstallStateUpdatedListener) = registerListener(listener)

    override fun zzb(listener: SplitInstallStateUpdatedListener) = unregisterListener(listener)

    /**
     * Deferred requests do nothing here; the store schedules them for a later install or removal.
     */
    override fun deferredInstall(modules: List<String>): Task<Void> = Tasks.forResult(null)

    override fun deferredLanguageInstall(languages: List<Locale>): Task<Void> = Tasks.forResult(null)

    override fun deferredLanguageUninstall(languages: List<Locale>): Task<Void> = Tasks.forResult(null)

    override fun deferredUninstall(modules: List<String>): Task<Void> = Tasks.forResult(null)

    override fun getSessionState(sessionId: Int): Task<SplitInstallSessionState> =
        Tasks.forException(IllegalStateException("No session $sessionId"))

    /**
     * Always empty here, whereas the store lists the app's active sessions.
     */
    override fun getSessionStates(): Task<List<SplitInstallSessionState>> = Tasks.forResult(emptyList())

    /** Installs never need the user's confirmation here. */
    override fun startConfirmationDialogForResult(
        state: SplitInstallSessionState, launcher: ActivityResultLauncher<IntentSenderRequest>,
    ) = false

    override fun startConfirmationDialogForResult(state: SplitInstallSessionState, activity: Activity, requestCode: Int) = false

    override fun startConfirmationDialogForResult(
        state: SplitInstallSessionState, starter: IntentSenderForResultStarter, requestCode: Int,
    ) = false
}
