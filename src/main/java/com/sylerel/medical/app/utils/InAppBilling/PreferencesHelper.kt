package com.sylerel.medical.app.utils.InAppBilling

import android.content.Context
import android.content.SharedPreferences
import com.appodeal.ads.utils.reflection.AppAccess
import java.util.TimeZone

/**
 * The app's own flags in SharedPreferences: the premium ("ads disabled") flag, the counters that
 * space out fullscreen ads, and the entry award earned each day and spent on features.
 *
 * The premium flag is stored under the key Purchase.DISABLE_ADS.name and reads false until it is
 * written. In the app only the billing repository writes it: true for a verified purchase, false
 * otherwise.
 */
object PreferencesHelper {
    private const val PREFS = "preferences_helper"
    private const val KEY_FULLSCREEN_FROM_INSTALL = "fullscreen_ads_count_from_install"
    private const val KEY_FULLSCREEN_CYCLE = "fullscreen_ads_cycle_count"
    private const val KEY_AWARD = "award"
    private const val KEY_AWARD_DAY = "award_entry_day"
    private const val KEY_FEATURE_PREFIX = "feature_activated_"

    /** Price in award points by feature id: 1 clear history, 2 export/import, 3 print PDF, 10 full-text search. */
    private val FEATURE_PRICES = mapOf(1 to 30, 2 to 50, 3 to 50, 10 to 100)

    /** The purchases whose flags are kept here. */
    enum class Purchase { DISABLE_ADS }

    /** Fullscreen-ad chances counted since this process started. */
    @Volatile
    private var fullscreenCountFromStartApp = 0

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** True once premium (ads disabled) was bought. */
    @JvmStatic
    fun isAdsDisabled(context: Context): Boolean =
        prefs(context).getBoolean(Purchase.DISABLE_ADS.name, false)

    /** Stores the premium flag; the billing repository's grant and refusals write it. */
    @JvmStatic
    fun setAdsDisabled(context: Context, disabled: Boolean) {
        prefs(context).edit().putBoolean(Purchase.DISABLE_ADS.name, disabled).apply()
    }

    private const val KEY_PRODUCT_ID = "product_id"
    private const val KEY_PRODUCT_TOKEN = "product_token"

    /** The granted purchase (product id and purchase token) that services may ask to verify. */
    @JvmStatic
    fun setProduct(context: Context, productId: String, purchaseToken: String) {
        prefs(context).edit().putString(KEY_PRODUCT_ID, productId).putString(KEY_PRODUCT_TOKEN, purchaseToken).apply()
    }

    @JvmStatic
    fun getProductId(): String? = prefs(AppAccess.context()).getString(KEY_PRODUCT_ID, null)

    @JvmStatic
    fun getProductToken(): String? = prefs(AppAccess.context()).getString(KEY_PRODUCT_TOKEN, null)

    /** Counts one chance to show a fullscreen ad (an opened article, a gallery page). */
    @JvmStatic
    fun incFullscreenAdsCycleCount(context: Context) {
        val prefs = prefs(context)
        fullscreenCountFromStartApp++
        prefs.edit()
            .putInt(KEY_FULLSCREEN_FROM_INSTALL, prefs.getInt(KEY_FULLSCREEN_FROM_INSTALL, 0) + 1)
            .putInt(KEY_FULLSCREEN_CYCLE, prefs.getInt(KEY_FULLSCREEN_CYCLE, 0) + 1)
            .apply()
    }

    /**
     * A fullscreen ad is due once the counts since install and since start have reached their
     * thresholds (remote config), and the cycle count has reached the cycle length since the last
     * shown ad.
     */
    @JvmStatic
    fun isNeedFullscreenAdsShow(context: Context): Boolean {
        val config = AppAccess.app().manager
        val prefs = prefs(context)
        return prefs.getInt(KEY_FULLSCREEN_FROM_INSTALL, 0) >= config.fullscreenAdsCountFromInstall &&
            fullscreenCountFromStartApp >= config.fullscreenAdsCountFromStartApp &&
            prefs.getInt(KEY_FULLSCREEN_CYCLE, 0) >= config.fullscreenAdsCycleCount
    }

    /** Starts a new cycle after a fullscreen ad was shown. */
    @JvmStatic
    fun resetCountFullscreenAds() {
        prefs(AppAccess.context()).edit().putInt(KEY_FULLSCREEN_CYCLE, 0).apply()
    }

    /** The award points collected and not yet spent. */
    @JvmStatic
    val award: Int
        get() = prefs(AppAccess.context()).getInt(KEY_AWARD, 0)

    /** The award one entry into the app earns (remote config reward_by_enter_app_config). */
    @JvmStatic
    fun getRewardForEntry(): Int = AppAccess.app().manager.rewardByEnterAppConfig.reward

    /** Credits the entry award once for each day the app is opened, while the remote config enables it. */
    @JvmStatic
    fun addRewardForEntry(context: Context) {
        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        val today = (now + TimeZone.getDefault().getOffset(now)) / 86_400_000L
        if (!AppAccess.app().manager.rewardByEnterAppConfig.enabled || prefs.getLong(KEY_AWARD_DAY, -1L) == today) return
        prefs.edit().putLong(KEY_AWARD_DAY, today).putInt(KEY_AWARD, award + getRewardForEntry()).apply()
    }

    @JvmStatic
    fun getPriceForFeature(feature: Int): Int = FEATURE_PRICES[feature] ?: 0

    @JvmStatic
    fun featureIsActivated(feature: Int): Boolean =
        prefs(AppAccess.context()).getBoolean(KEY_FEATURE_PREFIX + feature, false)

    /**
     * Spends the feature's price from the award and activates it. Returns false, spending nothing,
     * when the award is short; true when the feature is (already) active.
     */
    @JvmStatic
    fun enableFeature(feature: Int): Boolean {
        if (featureIsActivated(feature)) return true
        val price = getPriceForFeature(feature)
        val award = award
        if (award < price) return false
        prefs(AppAccess.context()).edit()
            .putInt(KEY_AWARD, award - price)
            .putBoolean(KEY_FEATURE_PREFIX + feature, true)
            .apply()
        return true
    }

    /** Days of entries still needed to afford the feature; 0 when it is affordable now. */
    @JvmStatic
    fun predictDaysToReward(feature: Int): Int {
        val shortfall = getPriceForFeature(feature) - award
        if (shortfall <= 0) return 0
        val perEntry = getRewardForEntry().coerceAtLeast(1)
        return (shortfall + perEntry - 1) / perEntry
    }

    // Main screen: features turned on for this session by a rewarded video, the first-award
    // dialog flag and the full-text search count.
    private const val KEY_FIRST_AWARD_DIALOG = "need_show_first_award_dialog"
    private const val KEY_COUNT_FULLTEXT = "count_fulltext_search"

    @Volatile
    private var fulltextForSession = false

    @Volatile
    private var clearHistoryForSession = false

    @Volatile
    private var exportImportForSession = false

    /** Full-text search is on: for this session, or bought with the award (feature 10). */
    @JvmStatic
    val isFulltextSearchActive: Boolean
        get() = fulltextForSession || featureIsActivated(10)

    /** Export/import is open: for this session (rewarded ad), or bought with the award (feature 2). */
    @JvmStatic
    val isExportImportActive: Boolean
        get() = exportImportForSession || featureIsActivated(2)

    @JvmStatic
    fun turnOnFulltextSearchForSession() {
        fulltextForSession = true
    }

    @JvmStatic
    fun turnOnClearHistoryActiveForSession() {
        clearHistoryForSession = true
    }

    @JvmStatic
    fun turnOnExportImportActiveForSession() {
        exportImportForSession = true
    }

    /** Full-text searches made so far. */
    @JvmStatic
    fun getCountFulltextSearch(): Int = prefs(AppAccess.context()).getInt(KEY_COUNT_FULLTEXT, 0)

    /** True until the first-award dialog was shown once. */
    @JvmStatic
    var needShowFirstAwardDialog: Boolean
        get() = prefs(AppAccess.context()).getBoolean(KEY_FIRST_AWARD_DIALOG, true)
        set(value) {
            prefs(AppAccess.context()).edit().putBoolean(KEY_FIRST_AWARD_DIALOG, value).apply()
        }
}
