package app.itemslist

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import logging.DebugLog
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.CategoryInfo
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.dictionaries.dictionary6.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import util.AppScopes

/**
 * ViewModel of the main screen.
 * Holds the search mode state as a StateFlow and installs the full-text search module on demand.
 */
internal class MainScreenViewModel : ViewModel() {

    private val tag = "MainScreenViewModel"

    /**
     * The initial state reads the full-text search count from preferences once, at construction.
     */
    private val _searchState = MutableStateFlow(
        MainScreenState(
            matchCount = PreferencesHelper.getCountFulltextSearch(),
            shouldRefreshList = true,
            nameSearchMode = NameSearchMode.EMPTY_DATA,
            fulltextState = FulltextChipState.NONE
        )
    )
    val searchState: StateFlow<MainScreenState> = _searchState

    /** The same state, for callers that change it in place. */
    val uiState: MutableStateFlow<MainScreenState>
        get() = _searchState

    var filterHolder = SearchFilterHolder()

    var categoryInfo = CategoryInfo(0, "")

    var isInitialized = true

    /** 0 when the static data reports mode 0, otherwise 1 */
    var initialMode = if (StaticData.getInitialMode() == 0) 0 else 1

    // region Installation state

    private val splitInstallManager: SplitInstallManager

    /** Result code of the last install request, null before the first request */
    private var installErrorCode: Int? = null

    var isLoading = false

    var hasPendingInstall = false

    // endregion

    init {
        // Assigned at construction, so installFts can use it at once from any thread.
        splitInstallManager = AppScopes.installManager.value
    }

    /**
     * Returns the message for a SplitInstallErrorCode.
     */
    private fun getErrorMessage(code: Int): String = when (code) {
        -100 -> "Internal error"
        -15 -> "App not owned"
        -14 -> "Play Store not found"
        -13 -> "SplitCompat copy error"
        -12 -> "SplitCompat emulation error"
        -11 -> "SplitCompat verification error"
        -10 -> "Insufficient storage"
        -9 -> "Service died (deprecated)"
        -8 -> "Incompatible with existing session"
        -7 -> "Access denied"
        -6 -> "Network error"
        -5 -> "API not available"
        -4 -> "Session not found"
        -3 -> "Invalid request"
        -2 -> "Module unavailable"
        -1 -> "Active sessions limit exceeded"
        // Codes match SplitInstallErrorCode: 0 is success, negatives are errors. Any other value
        // gets the generic text.
        0 -> "No error"
        else -> "Unknown error code: $code"
    }

    /**
     * Requests installation of the module and suspends until the request succeeds or fails.
     */
    private suspend fun startInstall(request: SplitInstallRequest): Int {
        // Suspends until the task completes. Exactly one listener then resumes it, and if the task
        // never completes the caller stays suspended.
        return suspendCoroutine { continuation ->
            splitInstallManager.startInstall(request)
                .addOnSuccessListener {
                    // The value the task yields is dropped; any success maps to 0.
                    continuation.resume(0)
                }
                .addOnFailureListener { exception ->
                    DebugLog.logError(tag, exception, MainLambda.INSTALL_FAILED)
                    // Every failure collapses to -100, so this function only ever returns 0 or
                    // -100.
                    continuation.resume(-100) // Internal error
                }
        }
    }

    /**
     * Installs or upgrades the full-text search module when needed.
     */
    fun installFts() {
        DebugLog.isLoggable(Log.DEBUG)
        viewModelScope.launch(Dispatchers.IO) {
            DebugLog.isLoggable(Log.DEBUG)
            if (!RepoItems.needInstallOrUpgradeFts()) {
                // No install needed
                _searchState.update {
                    it.copy(
                        fulltextState = indexReadyState()
                    )
                }
                return@launch
            }
            // Mark the module as loading
            _searchState.update {
                it.copy(
                    fulltextState = FulltextChipState.FULLTEXT_LOADING
                )
            }

            // Request install
            val request = SplitInstallRequest.newBuilder()
                .addModule(MyApplication.getInstance().getString(R.string.features_fts_name_template))
                .build()
            DebugLog.isLoggable(Log.DEBUG)
            // Any throw, not only a failed task, ends as -100. As a result, installErrorCode here
            // is always 0 or -100, and the message shown is always "Internal error".
            installErrorCode = try {
                startInstall(request)
            } catch (e: Throwable) {
                DebugLog.logError(tag, e, MainLambda.DOWNLOAD_FULLTEXT)
                -100 // INTERNAL_ERROR
            }
            DebugLog.isLoggable(Log.DEBUG)

            // The data install runs in a separate coroutine on viewModelScope's default
            // dispatcher. This IO coroutine finishes without waiting for it. Each value the flow
            // emits shows the unpacking, its error, or, once done, the chip's next state.
            if (installErrorCode == 0) {
                // Request accepted - install or upgrade the full-text data
                viewModelScope.launch {
                    DebugLog.isLoggable(Log.DEBUG)
                    RepoItems.installOrUpgradeFts()
                        .collect { status ->
                            _searchState.update { current ->
                                current.copy(
                                    fulltextState = when {
                                        status.errorMessage.isNotEmpty() -> DownloadFeatureError(status.errorMessage)
                                        status.finished -> indexReadyState()
                                        else -> InstallProgressState(status.doneBytes.toFloat() / status.totalBytes.coerceAtLeast(1L))
                                    }
                                )
                            }
                        }
                }
            } else if ((installErrorCode ?: -100) < 0) {
                // Install error - show error message
                val errorMessage = getErrorMessage(installErrorCode ?: -100)
                _searchState.update {
                    it.copy(
                        fulltextState = DownloadFeatureError(errorMessage)
                    )
                }
            }
        }
    }

    /**
     * The chip's state once the index is in place: on while full-text search is unlocked,
     * otherwise FULLTEXT_DISABLED, which offers the unlock.
     */
    private fun indexReadyState(): FulltextChipState =
        if (PreferencesHelper.isFulltextSearchActive) FulltextChipState.ERROR else FulltextChipState.FULLTEXT_DISABLED

    /**
     * Moves the full-text search mode to its next state.
     */
    fun refreshSearchState() {
        // ERROR goes to DISABLED in EMPTY_DATA mode, otherwise to IDLE. DISABLED and
        // FULLTEXT_ERROR go to ERROR when full-text is active or has been used, otherwise to OK.
        // IDLE goes to ERROR. NONE, OK, LOADING and an error message stay unchanged.
        _searchState.update { current ->
            when (current.fulltextState) {
                FulltextChipState.ERROR -> {
                    if (current.nameSearchMode is NameSearchMode.EMPTY_DATA) {
                        current.copy(fulltextState = FulltextChipState.FULLTEXT_DISABLED)
                    } else {
                        current.copy(fulltextState = FulltextChipState.FULLTEXT_IDLE)
                    }
                }
                FulltextChipState.FULLTEXT_DISABLED, FulltextChipState.FULLTEXT_ERROR -> {
                    if (PreferencesHelper.isFulltextSearchActive || PreferencesHelper.getCountFulltextSearch() > 0) {
                        current.copy(fulltextState = FulltextChipState.ERROR)
                    } else {
                        current.copy(fulltextState = FulltextChipState.OK)
                    }
                }
                FulltextChipState.FULLTEXT_IDLE -> current.copy(fulltextState = FulltextChipState.ERROR)
                else -> current
            }
        }
    }

    /**
     * Switches the name search mode.
     */
    fun clearSearchMode() {
        // EMPTY_DATA goes to CLICK when fulltextState is ERROR, otherwise to CLICK_FILTER; both click
        // states return to EMPTY_DATA. There is no else branch, so a new NameSearchMode subtype must
        // be handled here before this compiles.
        _searchState.update { current ->
            when (current.nameSearchMode) {
                is NameSearchMode.EMPTY_DATA -> {
                    if (current.fulltextState is FulltextChipState.ERROR) {
                        current.copy(nameSearchMode = NameSearchMode.FULLTEXT_MODE_CLICK)
                    } else {
                        current.copy(nameSearchMode = NameSearchMode.FULLTEXT_MODE_CLICK_FILTER)
                    }
                }
                is NameSearchMode.FULLTEXT_MODE_CLICK_FILTER,
                is NameSearchMode.FULLTEXT_MODE_CLICK -> {
                    current.copy(nameSearchMode = NameSearchMode.EMPTY_DATA)
                }
            }
        }
    }

    /**
     * Build arguments bundle for the list fragment.
     */
    fun buildSearchArgs(filter: String): Bundle {
        return Bundle().apply {
            putString("filter", filter)
            val state = _searchState.value
            // Set only for EMPTY_DATA and CLICK_FILTER. Under CLICK the key is absent rather than
            // false, so the reader's default applies.
            if (state.nameSearchMode is NameSearchMode.EMPTY_DATA ||
                state.nameSearchMode == NameSearchMode.FULLTEXT_MODE_CLICK_FILTER) {
                putBoolean("search_by_name", true)
            }
            // Set only for ERROR and IDLE; otherwise the key is absent.
            if (state.fulltextState is FulltextChipState.ERROR ||
                state.fulltextState == FulltextChipState.FULLTEXT_IDLE) {
                putBoolean("search_by_fulltext", true)
            }
        }
    }

    /**
     * Shows a message in place of the full-text search state.
     */
    fun showMessage(message: String) {
        // The message stays in place until installFts overwrites it, because refreshSearchState
        // leaves it unchanged.
        _searchState.update { it.copy(fulltextState = DownloadFeatureError(message)) }
    }

}
