/*
 * Coordinates ad display through a lazily created singleton that reads an ad-network rule set,
 * connects and initializes network managers, and builds priority-ordered interstitial and rewarded
 * lists plus a rotating banner loop. launchInit must run first: until its background work sets
 * isInit, getBanner returns null, showInterstitialAds returns early and getRewardedAds returns
 * null. The four registered maps, filled through connectNetwork, map rule class names to managers
 * and link the rules to network code. Banner state is published through stateAdsBanner.
 * showBanner's loop follows the container's lifecycle and an optional forced pause source, and
 * shows cross-promo whenever no network banner can be created.
 */
package com.sylerel.medical.app.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylerel.medical.app.ads.adsnetworks.admob.NetworkManagerAdMob
import com.sylerel.medical.app.ads.adsnetworks.appodeal.NetworkManagerAppodeal
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.sylerel.medical.app.ads.adsnetworks.base.InterstitialAdsHelper
import com.sylerel.medical.app.ads.adsnetworks.base.NetworkManagerBase
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.CrossPromoBanner
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.NetworkManagerCrossPromo
import com.sylerel.medical.app.ads.models.AdsNetworkBanner
import com.sylerel.medical.app.ads.models.AdsNetworksRule
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import extensions.requireLifecycleOwner
import logging.DebugLog
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The constructor is private, so adsManagerInstance in the companion is the only way to obtain an
 * instance.
 */
open class AdsManager private constructor() : LifecycleObserver {

    /**
     * Set while the background init launched by launchInit is in progress; it lets concurrent
     * launchInit calls return early without taking the mutex.
     */
    @Volatile
    private var isRunning = false
    /**
     * Becomes true only after the rules are read, managers are initialized and the interstitial
     * and rewarded lists are filled, so every consumer that checks it sees complete lists.
     */
    @Volatile
    private var isInit = false

    /**
     * Serializes the start of initialization so two callers passing the fast checks cannot both
     * launch the background work.
     */
    private val mutexInit = Mutex()

    /**
     * Cache of parsed rule sets; getRules fills it on first use and only its first element ever
     * becomes currentRules.
     */
    private var adsNetworksRules = mutableListOf<AdsNetworksRule>()
    private var currentRules: AdsNetworksRule? = null

    /**
     * Rebuilt by fillInterstitialAdsNetworks in descending priority, so firstOrNull with a
     * predicate picks the highest-priority match.
     */
    private val interstitialAdsNetworks = mutableListOf<InterstitialAdsHelper>()
    private val rewardedAds = mutableListOf<RewardedAdsHelper>()

    /**
     * Keyed by rule classname; this class never writes these maps itself, so lookups only find
     * what the managers put in through connectNetwork.
     */
    private val registeredParams = HashMap<String, NetworkManagerBase>()
    private val registeredBanners = HashMap<String, NetworkManagerBase>()
    private val registeredInterstitial = HashMap<String, NetworkManagerBase>()
    private val registeredRewarded = HashMap<String, NetworkManagerBase>()

    /**
     * A set, so a manager named in several rule lists is added once and receives a single init and
     * lifecycle call.
     */
    private val networks = HashSet<NetworkManagerBase>()

    private val crossPromoManager = NetworkManagerCrossPromo()

    /**
     * Hands all four shared maps to the manager; it must run before the fill functions, which look
     * managers up in these maps.
     */
    private fun connectNetwork(network: NetworkManagerBase) {
        network.connectParams(registeredParams)
        network.connectBanners(registeredBanners)
        network.connectInterstitial(registeredInterstitial)
        network.connectRewarded(registeredRewarded)
    }

    private fun fillInterstitialAdsNetworks(context: Context) {
        // Only logged; the creation below receives the same context whatever its kind.
        val isActivity = context is Activity || (context is ContextWrapper && context.baseContext is Activity)
        if (DebugLog.isLoggable(Log.DEBUG))
            Log.d(TAG, "fillInterstitialAdsNetworks() isActivity=$isActivity context: $context")
        // Cleared first so repeated calls rebuild the list rather than append duplicates; with no
        // rules the list stays empty.
        interstitialAdsNetworks.clear()
        currentRules?.let { rule ->
            rule.adsNetworksInterstitial
                .sortedByDescending { it.priority }
                .filter { !it.is_disabled }
                .forEach {
                    // Entries whose classname has no registered manager are skipped silently.
                    registeredInterstitial[it.classname]?.let { network ->
                        try {
                            // A throwing creation is logged and skipped, so the remaining networks
                            // still fill the list in priority order.
                            interstitialAdsNetworks.add(network.createInterstitial(context, it.params.unitId))
                        } catch (e: Throwable) {
                            DebugLog.error(TAG, e) { "fillInterstitialAdsNetworks failed interstitialAdsNetworks: $interstitialAdsNetworks" }
                        }
                    }
                }
        }
    }

    private fun fillRewardedAds(context: Context) {
        // Same shape as the interstitial fill: cleared, then rebuilt from enabled entries in
        // descending priority, unregistered or failing networks skipped.
        rewardedAds.clear()
        currentRules?.let { rule ->
            val rewardedList = rule.adsNetworksRewarded
                .sortedByDescending { it.priority }
                .filter { !it.isDisabled }
            if (DebugLog.isLoggable(Log.DEBUG))
                Log.d(TAG, "AdsManager::fillRewardedAds size=${rewardedList.size}")
            rewardedList.forEach {
                registeredRewarded[it.classname]?.let { network ->
                    if (DebugLog.isLoggable(Log.DEBUG))
                        Log.d(TAG, "AdsManager::fillRewardedAds rule.classname=${it.classname} rule.id=${it.params.unitId}")
                    try {
                        rewardedAds.add(network.createRewarded(context, it.params.unitId))
                    } catch (e: Throwable) {
                        DebugLog.error(TAG, e) { "AdsManager::fillRewardedAds failed registeredRewarded: ${it.classname}" }
                    }
                }
            }
        }
    }

    /**
     * Written only by launchInit; ads disabled wins over consent, consent over connectivity, e.g.
     * consent needed while offline gives ShowConsent rather than Offline.
     */
    private val _stateAdsBanner = MutableStateFlow<StateAdsBanner>(StateAdsBanner.Init)
    val stateAdsBanner: StateFlow<StateAdsBanner> = _stateAdsBanner.asStateFlow()

    sealed class StateAdsBanner {
        data object Init : StateAdsBanner()
        data object HideBanner : StateAdsBanner()
        data object ShowConsent : StateAdsBanner()
        data object ShowBanner : StateAdsBanner()
        data object Offline : StateAdsBanner()
    }

    /**
     * Holds the last launchInit argument; only the already-initialized and running branches read
     * it, while the launched block uses the parameter captured at start.
     */
    private var consentFormShow = false

    suspend fun launchInit(needConsentFormShow: Boolean) {
        this.consentFormShow = needConsentFormShow
        if (DebugLog.isLoggable(Log.DEBUG))
            Log.d(TAG, "AdsManager.launchInit() isInit=$isInit isRunning=$isRunning")
        val context = MyApplication.context()
        // Already initialized: only recomputes the banner state from current settings and
        // connectivity, then returns.
        if (isInit) {
            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "isInit launchInit()")
            if (PreferencesHelper.isAdsDisabled(context)) {
                _stateAdsBanner.update { StateAdsBanner.HideBanner }
            } else if (consentFormShow) {
                _stateAdsBanner.update { StateAdsBanner.ShowConsent }
            } else if (MyApplication.application().helper.isConnected()) {
                _stateAdsBanner.update { StateAdsBanner.ShowBanner }
            } else {
                _stateAdsBanner.update { StateAdsBanner.Offline }
            }
            return
        }
        // Init in progress: it publishes HideBanner or Offline when they apply, otherwise it
        // leaves the state for the running init to set when it finishes.
        if (isRunning) {
            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "isRunning launchInit()")
            if (PreferencesHelper.isAdsDisabled(context)) {
                _stateAdsBanner.update { StateAdsBanner.HideBanner }
                return
            }
            if (consentFormShow || MyApplication.application().helper.isConnected()) {
                return
            } else {
                _stateAdsBanner.update { StateAdsBanner.Offline }
                return
            }
        }
        mutexInit.withLock {
            // Re-checked under the lock because another caller may have started or finished init
            // while this one waited.
            if (isInit || isRunning) {
                if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "isInit launchInit() 2")
                return
            }
            isRunning = true
            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "isRunning launchInit() 2: isRunning=$isRunning")
            if (!PreferencesHelper.isAdsDisabled(context)) {
                // Runs on the application scope, so launchInit returns before initialization
                // completes; callers observe stateAdsBanner or isInit for the result.
                MyApplication.application().scope.launch(Dispatchers.Default) {
                    if (currentRules == null) {
                        // Rules are loaded before managers are initialized because
                        // initializeAdsNetworks reads currentRules to choose which managers to
                        // init.
                        currentRules = getRules()
                    }
                    initializeAdsNetworks(context)
                    fillInterstitialAdsNetworks(context)
                    fillRewardedAds(context)
                    // Set before isRunning is cleared, so a concurrent launchInit never sees both
                    // flags false after work has begun.
                    isInit = true
                    isRunning = false
                    _stateAdsBanner.update {
                        when {
                            needConsentFormShow -> StateAdsBanner.ShowConsent
                            MyApplication.application().helper.isConnected() -> StateAdsBanner.ShowBanner
                            else -> StateAdsBanner.Offline
                        }
                    }
                }
            } else {
                // With ads disabled isInit stays false, so a later call after re-enabling ads runs
                // the full initialization.
                isInit = false
                isRunning = false
                if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "launchInit(): HideBanner isInit=false")
                _stateAdsBanner.update { StateAdsBanner.HideBanner }
            }
        }
    }

    /**
     * The rules are the remote-config list (AppConfig.adsNetworksData), read on first use. With no
     * rules, or unreadable ones, this is null, and init only connects the managers, leaving every
     * ad list empty.
     */
    private fun getRules(): AdsNetworksRule? {
        // Parsing happens only while the cache is empty; a failed parse leaves it empty and the
        // result null.
        if (adsNetworksRules.isEmpty()) {
            try {
                val type = object : TypeToken<MutableList<AdsNetworksRule>>() {}.type
                Gson().fromJson<MutableList<AdsNetworksRule>>(MyApplication.application().manager.adsNetworksData, type)
                    ?.let { adsNetworksRules = it }
            } catch (e: Exception) {
                DebugLog.error(TAG, e) { "AdsManager::getRules failed" }
            }
        }
        // Only the first rule set is used; later entries in the list are ignored.
        return adsNetworksRules.firstOrNull()
    }

    /**
     * Runs an endless rotation of banners into adsContainer until the calling coroutine is
     * cancelled or something throws; one call owns the container for its duration.
     */
    suspend fun showBanner(
        activity: AppCompatActivity,
        adsContainer: ViewGroup,
        forcedLifecycleManager: ForcedLifecycleManager = ForcedLifecycleManager()
    ) {
        if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "showBanner")
        // Upper bound for how long a cross-promo banner stays before the loop tries a network
        // banner again.
        val timeout = MyApplication.application().manager.crossPromoSettings.showTimeout
        // Starts incomplete, so the loop waits until the lifecycle observer reports onResume
        // before showing anything.
        var resumeSignal = CompletableDeferred<Unit>()
        var paused = false
        var networkPaused = false
        var helper: AdsBannerBaseHelper? = null

        // Pauses on the first of the two pause sources, resumes only when both are released.
        fun handlePause() {
            // Runs unless both sources were already paused: the first pause from either source
            // pauses the helper and swaps in a fresh signal, while a second source pausing adds
            // nothing.
            if (!paused || !networkPaused) {
                if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "InfoLog: AdV Pause")
                helper?.pause()
                // A new incomplete signal makes the next loop iteration wait at await until
                // handleResume completes it.
                resumeSignal = CompletableDeferred()
            }
        }

        fun handleResume() {
            // Both flags must be clear, e.g. lifecycle resumed while the forced source is still
            // paused leaves the banner paused.
            if (!paused && !networkPaused) {
                if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "InfoLog: AdV Resume")
                helper?.resume()
                resumeSignal.complete(Unit)
            }
        }

        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                networkPaused = false
                handleResume()
            }
            override fun onPause(owner: LifecycleOwner) {
                networkPaused = true
                handlePause()
            }
        }
        // Adding the observer to an already resumed lifecycle delivers onResume right away, which
        // completes the first resume signal.
        requireLifecycleOwner(adsContainer).lifecycle.addObserver(lifecycleObserver)
        val forcedObserver = object : ForcedLifecycleObserver {
            override fun onResume() {
                paused = false
                handleResume()
            }
            override fun onPause() {
                paused = true
                handlePause()
            }
        }
        // With the default argument this manager is private to the call and never fires, so only
        // the container's lifecycle pauses the banner.
        forcedLifecycleManager.addObserver(forcedObserver)
        try {
            var timeoutSignal = CompletableDeferred<Unit>()
            // Reads timeoutSignal when invoked, so it always completes the signal of the current
            // cycle even after the variable has been replaced.
            val nextCrossPromo: () -> Unit = {
                if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "CrossPromo nextAdsNetwork")
                timeoutSignal.complete(Unit)
            }
            while (true) {
                if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "showBanner: wait for resume")
                resumeSignal.await()
                // View changes must happen on the main thread; leftover children from earlier
                // content are cleared before each new banner.
                withContext(Dispatchers.Main.immediate) {
                    if (adsContainer.childCount != 0) {
                        if (DebugLog.isLoggable(Log.DEBUG))
                            Log.d(TAG, "InfoLog CAAM: adsContainer.childCount != 0 count=${adsContainer.childCount} id=${adsContainer.id}")
                        adsContainer.removeAllViews()
                    }
                    adsContainer.visibility = View.VISIBLE
                }
                helper = getBanner(activity, adsContainer, nextCrossPromo)
                // No network banner was available, so cross-promo fills the slot and the sponsored
                // label next to the container is made visible.
                if (helper == null) {
                    val crossPromo: CrossPromoBanner = crossPromoManager.createBanner(adsContainer, nextCrossPromo)
                    (adsContainer.parent as? ViewGroup)?.findViewById<View>(R.id.sponsoredText)?.visibility = View.VISIBLE
                    crossPromo.show()
                    // Leaves cross-promo either when it asks for the next network through the
                    // callback or after the timeout, whichever comes first.
                    withTimeoutOrNull(timeout) { timeoutSignal.await() }
                    timeoutSignal = CompletableDeferred()
                } else {
                    helper?.show(activity)
                    // A network banner stays until its code invokes nextCrossPromo, which has no
                    // time limit; it is then destroyed before the next cycle.
                    timeoutSignal.await()
                    helper?.destroy()
                    helper = null
                    timeoutSignal = CompletableDeferred()
                }
                if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "showBanner: next banner")
            }
        } catch (e: Throwable) {
            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "showBanner error: ${e.message}")
        } finally {
            // Unregisters both observers and destroys any live helper so a cancelled banner stops
            // receiving pause and resume calls.
            forcedLifecycleManager.removeObserver(forcedObserver)
            requireLifecycleOwner(adsContainer).lifecycle.removeObserver(lifecycleObserver)
            helper?.destroy()
            helper = null
            adsContainer.removeAllViews()
            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "InfoLog: CAAM::removeAds ")
        }
    }

    /**
     * Tries registered banner networks in descending priority on the default dispatcher and
     * returns the first created helper, or null when none applies.
     */
    private suspend fun getBanner(
        activity: AppCompatActivity,
        parentFrameAds: ViewGroup,
        nextAdsNetwork: () -> Unit
    ): AdsBannerBaseHelper? {
        return withContext(Dispatchers.Default) {
            if (!isInit) {
                return@withContext null
            }
            // Short screens, not initialized or offline all yield null, which makes showBanner
            // fall back to cross-promo.
            if (activity.resources.configuration.screenHeightDp <= 480) {
                return@withContext null
            }
            if (!MyApplication.application().helper.isConnected()) {
                return@withContext null
            }
            // Passed into each banner as its failure callback and also called on creation
            // exceptions; it records an error on the rule entry whatever the handling kind.
            val disableAdsNetwork: (AdsNetworkBanner, AdsConst.AdsFailedHandling) -> Unit =
                { adsNetworksBanner, _ ->
                    adsNetworksBanner.addError()
                }

            var result: AdsBannerBaseHelper? = null
            this@AdsManager.currentRules?.let { rule ->
                val now = System.currentTimeMillis()
                // Back-off filter: with timeoutMs 30000 and errorCount 2 an entry is retried only
                // after 60000 ms since its last error, and never once errorCount reaches maxRetry.
                rule.adsNetworksBanner
                    .sortedByDescending { it.priority }
                    .filter { r ->
                        !r.isDisabled &&
                                r.errorCount < rule.maxRetry &&
                                (now - r.lastErrorTime) > (rule.timeoutMs * r.errorCount)
                    }
                    .forEach {
                        registeredBanners[it.classname]?.let { network ->
                            try {
                                // Banner views are created on the main thread even though the
                                // selection runs on the default dispatcher.
                                withContext(Dispatchers.Main.immediate) {
                                    result = createAdsBanner(
                                        network,
                                        activity,
                                        parentFrameAds,
                                        it,
                                        disableAdsNetwork,
                                        nextAdsNetwork
                                    )
                                }
                            } catch (e: Throwable) {
                                disableAdsNetwork(it, AdsConst.AdsFailedHandling.Fatal)
                            }
                        }
                        // forEach is inline, so this returns from withContext and stops at the
                        // first network that produced a banner.
                        if (result != null) return@withContext result
                    }
            }
            result
        }
    }

    /**
     * The choice is stored in StaticData first, then pushed to every manager already in networks;
     * before init that set is empty and only the stored value changes.
     */
    fun setNonPersonalizedAdsStatus(
        context: Context,
        nonPersonalized: Boolean
    ) {
        StaticData.load(context)
        StaticData.setNonPersonalizedAds(context, nonPersonalized)
        networks.forEach {
            it.setNonPersonalizedAdsStatus(context, nonPersonalized)
        }
    }

    /**
     * Connects AdMob and Appodeal managers whatever the rules say, then registers and initializes
     * only those managers the rules name.
     */
    private suspend fun initializeAdsNetworks(context: Context) {
        withContext(Dispatchers.Default) {
            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "AdsManager::initializeAdsNetworks")
            connectNetwork(NetworkManagerAdMob())
            connectNetwork(NetworkManagerAppodeal())
            if (currentRules == null) {
                return@withContext
            }
            currentRules?.adsNetworkDataList?.forEach { adsNetworkItem ->
                registeredParams[adsNetworkItem.classname]?.also {
                    // Network-level parameters from the rule are applied before init; missing
                    // params are passed as an empty string.
                    networks.add(
                        it.apply { setParams(adsNetworkItem.orderNum, adsNetworkItem.params ?: "") })
                }
            }
            currentRules!!.run {
                adsNetworksInterstitial.forEach {
                    registeredInterstitial[it.classname]?.let { networkManagerInterstitial ->
                        networks.add(networkManagerInterstitial)
                    }
                }
                adsNetworksBanner.forEach {
                    registeredBanners[it.classname]?.let { networkManagerBanner ->
                        networks.add(networkManagerBanner)
                    }
                }
                adsNetworksRewarded.forEach {
                    registeredRewarded[it.classname]?.let { networkManagerRewarded ->
                        networks.add(networkManagerRewarded)
                    }
                }
            }
            // All network inits run one after another in this block while cross-promo init runs
            // alongside; both must finish before the fill steps that follow in launchInit.
            val networksInit = async {
                networks.forEach { it.init(context) }
            }
            val crossPromoInit = async {
                launchInitCrosspromo()
            }
            awaitAll(networksInit, crossPromoInit)
            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "AdsManager::initializeAdsNetworks done")
        }
    }

    private suspend fun launchInitCrosspromo() {
        crossPromoManager.init(MyApplication.context())
    }

    suspend fun showInterstitialAds(weakActivity: WeakReference<Activity>) {
        withContext(Dispatchers.Default) {
            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "showInterstitialAds")
            // Пока реклама не инициализирована выходим.
            if (!isInit) {
                return@withContext
            }
            if (PreferencesHelper.isAdsDisabled(MyApplication.context())) {
                return@withContext
            }

            // делаем попытку взять рекламу по приоритету
            val ads = interstitialAdsNetworks.firstOrNull { it.isReady() }

            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "showInterstitialAds ads=$ads")

            // Если реклама не загружена, выходим.
            if (ads == null || !ads.isReady()) {
                return@withContext
            }

            if (DebugLog.isLoggable(Log.DEBUG)) Log.d(TAG, "AdManger: showAds logic is ready $ads")

            // A loaded ad is still withheld when the preferences say no fullscreen ad is due now.
            if (!PreferencesHelper.isNeedFullscreenAdsShow(MyApplication.context())) {
                return@withContext
            }

            // Пытаемся показать рекламу.
            withContext(Dispatchers.Main) { showInterstitialAd(ads, weakActivity) }
        }
    }

    /**
     * A null helper or null show result becomes Failed with a localized message; only Success is
     * reported to the tracker with the place id.
     */
    suspend fun showRewardedAds(activity: Activity, placeRewarded: Place): RewardedAdsHelper.RewardStatus {
        val rewardedDeferred: RewardedAdsHelper.RewardStatus? = getRewardedAds()?.show(WeakReference(activity))
        return (rewardedDeferred ?: RewardedAdsHelper.RewardStatus.Failed(
            MyApplication.getString(R.string.rewarded_failed_show)
        )).apply {
            if (this is RewardedAdsHelper.RewardStatus.Success) {
                TrackerUtils.rewarded_ads_success(placeRewarded.id)
            }
        }
    }

    /**
     * These forward activity lifecycle events to each initialized manager; before init they do
     * nothing because networks is empty.
     */
    fun destroy(activity: Activity) = networks.forEach { it.onDestroy(activity) }
    fun pause(activity: Activity) = networks.forEach { it.onPause(activity) }
    fun resume(activity: Activity) = networks.forEach { it.onResume(activity) }

    /**
     * Picks the first loaded ad in priority order; null before init or when none has loaded.
     */
    fun getRewardedAds(): RewardedAdsHelper? {
        if (!isInit) return null
        return rewardedAds.firstOrNull { it.isLoaded }
    }

    /**
     * Counterpart to showBanner's setup: hides the sponsored label beside the container, clears it
     * and collapses it.
     */
    fun hideBanner(adsParentView: ViewGroup) {
        (adsParentView.parent as? ViewGroup)?.findViewById<View>(R.id.sponsoredText)?.visibility = View.GONE
        adsParentView.removeAllViews()
        adsParentView.visibility = View.GONE
    }

    companion object {
        const val TAG = "AdsManager"

        @Volatile
        private var s_AdsManager: AdsManager? = null

        @JvmStatic
        val adsManagerInstance: AdsManager
            get() {
                // Double-checked locking: the volatile field lets later calls skip the lock once
                // the instance exists.
                if (s_AdsManager == null) synchronized(AdsManager::class.java) {
                    if (s_AdsManager == null) {
                        if (DebugLog.isLoggable(Log.DEBUG))
                            Log.d(TAG, "AdsManager.getAdsManagerInstance(): s_AdsManager == null")
                        s_AdsManager = AdsManager()
                    }
                }
                return s_AdsManager!!
            }

        /**
         * Each id is the value sent to the tracker when a rewarded ad at that place succeeds.
         */
        enum class Place(val id: String) {
            History("history"), ScannerOnline("scanner_online"), ScannerImage("scanner_image"), PdfExport(
                "pdf_export"
            ),
            ExportImport("export_import"), FulltextSearch("fulltext_search"), SearchByImageService("sbi_s1"), DreamInterpretation(
                "dream"
            ),
            QuestionAnswer("question_answer"), SearchByImageServiceV2("sbi_s2");

            companion object
        }
    }

    /**
     * Lets a caller pause and resume showBanner loops independently of the activity lifecycle by
     * fanning the calls out to every registered observer.
     */
    class ForcedLifecycleManager() : ForcedLifecycleObserver {
        private val observers = mutableListOf<ForcedLifecycleObserver>()
        fun addObserver(observer: ForcedLifecycleObserver) {
            observers.add(observer)
        }
        fun removeObserver(observer: ForcedLifecycleObserver) {
            observers.remove(observer)
        }
        override fun onResume() = observers.forEach { it.onResume() }
        override fun onPause() = observers.forEach { it.onPause() }
    }

    interface ForcedLifecycleObserver {
        fun onResume()
        fun onPause()
    }
}
