/*
 * Loads Firebase Remote Config once per process and copies its values into the shared AppConfig,
 * into StaticData and into appConfig.remoteStrings. load first registers defaults built from
 * appConfig, then fetches and activates under a coroutine timeout, then reads the keys one after
 * another in a fixed order. JSON values are parsed with a single Gson instance; a parse failure is
 * logged and reported to Crashlytics, and the field keeps its earlier value. Any other exception
 * stops the reading, keeps the values already copied and is logged. parseColor lets a bad color
 * string fall back to the current color.
 */
package app.remoteconfig

import android.graphics.Color
import android.text.TextUtils
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.GsonBuilder
import com.sylerel.medical.app.ads.models.CrossPromoSettings
import com.sylerel.medical.app.ads.models.CrossPromoSettingsAdapter
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.MenuAnimationsParams
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.remoteConfig.models.ConfigSpellcheck
import com.sylerel.medical.app.utils.remoteConfig.models.RewardByEnterAppConfig

import k1.FeaturesSearchParams

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

import logging.DebugLog

/**
 * Copies Firebase Remote Config values into appConfig once per process. Later calls return at once
 * because isLoaded is set at the end of load, even when loading failed (not when the caller was
 * cancelled).
 */
class RemoteConfigLoader(
    private val appConfig: AppConfig
) {

    /**
     * Safe to call from several coroutines. The first caller does the work while holding
     * appConfig.mutex, and callers that arrive meanwhile suspend on the lock, then return at the
     * second isLoaded check.
     */
    suspend fun load() {
        DebugLog.isLoggable(Log.DEBUG)

        // Fast path without locking. A false here only means the lock must be taken and the flag
        // checked again.
        if (appConfig.isLoaded) {
            return
        }

        appConfig.mutex.withLock {
            // A caller that waited on the mutex while another caller finished loading returns here
            // instead of fetching a second time.
            if (appConfig.isLoaded) {
                return
            }

            DebugLog.isLoggable(Log.DEBUG)
            
            try {
                // CrossPromoSettings goes through CrossPromoSettingsAdapter, and every other type
                // below is mapped by Gson's default reflection. Pretty printing affects only
                // output, not fromJson.
                val gson = GsonBuilder()
                    .registerTypeAdapter(com.sylerel.medical.app.ads.models.CrossPromoSettings::class.java, CrossPromoSettingsAdapter())
                    .setPrettyPrinting()
                    .create()

                // These defaults are what the get calls below return for any key that has no
                // activated remote value.
                val defaultConfigs = appConfig.buildDefaults(gson)
                val remote = FirebaseRemoteConfig.getInstance()
                // The 30 s fetch timeout works alongside the 30500 ms coroutine timeout further
                // down.
                val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .setFetchTimeoutInSeconds(30L)
                    .build()

                remote.setConfigSettingsAsync(configSettings)
                DebugLog.isLoggable(Log.DEBUG)

                // Awaited so that the defaults are in place before any value is read.
                remote.setDefaultsAsync(defaultConfigs).await()

                // Activates values fetched on an earlier run, on the Main dispatcher in the app
                // scope. load does not wait for it and goes on to fetchAndActivate at once.
                com.appodeal.ads.utils.reflection.AppAccess.app().scope.launch(Dispatchers.Main) {
                    remote.activate().await()
                }

                DebugLog.isLoggable(Log.DEBUG)

                // If 30500 ms pass first, withTimeout throws TimeoutCancellationException. The
                // caller is still active, so the outer catch logs it, no key is read and isLoaded
                // is still set to true.
                withTimeout(30500) {
                    remote.fetchAndActivate().await()
                }

                DebugLog.isLoggable(Log.DEBUG)

                // Long.toInt keeps only the low 32 bits, so a remote value above Int.MAX_VALUE
                // wraps. For example, 4294967297 becomes 1.
                appConfig.rateDialogFirstStartCount = remote.getLong("rate_dialog_first_start_count").toInt()
                appConfig.rateDialogCurrentsDayDifference = remote.getLong("rate_dialog_currents_day_difference").toInt()
                appConfig.rateDialogAfterTheFirstCurrentsDayDifference = remote.getLong("rate_dialog_after_the_first_currents_day_difference").toInt()
                appConfig.rateDialogIsNewInAppReview = remote.getBoolean("rate_dialog_is_new_in_app_review")
                appConfig.fullscreenAdsCountFromInstall = remote.getLong("fullscreen_ads_count_from_install").toInt()
                appConfig.fullscreenAdsCountFromStartApp = remote.getLong("fullscreen_ads_count_from_start_app").toInt()
                appConfig.fullscreenAdsCycleCount = remote.getLong("fullscreen_ads_cycle_count").toInt()
                appConfig.adsNetworksData = remote.getString("adsNetworksData")

                DebugLog.isLoggable(Log.DEBUG)

                val jsonCrossPromoSettings = remote.getString("crosspromo_settings")

                DebugLog.isLoggable(Log.DEBUG)

                // An empty string skips parsing and leaves crossPromoSettings as it was.
                if (jsonCrossPromoSettings.length > 0) {
                    try {
                        appConfig.crossPromoSettings = gson.fromJson(jsonCrossPromoSettings, CrossPromoSettings::class.java)
                    } catch (e: Exception) {
                        val jsonStr = "jsonStr is '$jsonCrossPromoSettings'"
                        // The reporting is wrapped in its own try so that a Crashlytics failure is
                        // only logged and the remaining keys are still read.
                        try {
                            if (!TextUtils.isEmpty(jsonStr)) {
                                FirebaseCrashlytics.getInstance().log(jsonStr)
                            }
                            FirebaseCrashlytics.getInstance().recordException(e)
                        } catch (t: Throwable) {
                            DebugLog.error("ExceptionUtils", t) { "Failed to report exception $e: $jsonStr" }
                        }
                    }
                }

                // These counts and the ones below are cut to Int in the same way as the
                // rate-dialog values.
                appConfig.scannerActiveCountFromInstall = remote.getLong("scanner_active_count_from_install").toInt()
                appConfig.scannerActiveCountToStartAds = remote.getLong("scanner_active_count_to_start_ads").toInt()

                val jsonScannerActiveRewardedDialogStrings =
                    remote.getString("scanner_active_rewarded_dialog_strings")
                // Three separate keys are each passed to the same remoteStrings.parse, in this
                // order.
                appConfig.remoteStrings.parse(jsonScannerActiveRewardedDialogStrings)

                val jsonMenuShareStrings = remote.getString("menu_share_strings")
                appConfig.remoteStrings.parse(jsonMenuShareStrings)

                val jsonRewardedFeatures = remote.getString("rewarded_features")
                appConfig.remoteStrings.parse(jsonRewardedFeatures)

                // A color string that does not parse (an empty one too) is logged and keeps the
                // current color, so the fields after it are still read.
                appConfig.dialogButtonColor =
                    parseColor(remote.getString("scanner_active_rewarded_dialog_ok_color"), appConfig.dialogButtonColor)
                appConfig.dialogCancelButtonColor =
                    parseColor(remote.getString("scanner_active_rewarded_dialog_cancel_color"), appConfig.dialogCancelButtonColor)
                appConfig.dialogNeutralButtonColor =
                    parseColor(remote.getString("scanner_active_rewarded_dialog_bay_premium_color"), appConfig.dialogNeutralButtonColor)

                // Settings for "Export to PDF" and "Export / Import Zip"

                appConfig.pdfExportJsonUrl = remote.getString("pdf_export_json_url")
                // Repeat count and speed are read as Long and cut to Int, like the other counters.
                appConfig.pdfExportRepeatCount = remote.getLong("pdf_export_repeat_count").toInt()
                appConfig.pdfExportRepeatSpeed = remote.getLong("pdf_export_repeat_speed").toInt()

                remote.getBoolean("feature_promo_links")

                appConfig.promoLinksUrl = remote.getString("promo_links_url")
                remote.getLong("adCel_banner_refresh_interval")

                remote.getString("export_import_icon_json_url")
                remote.getLong("export_import_icon_repeat_count")
                remote.getLong("export_import_icon_repeat_speed")

                // Same pattern as crosspromo_settings: an empty value leaves configSpellcheck
                // unchanged, and bad JSON is reported and ignored.
                val jsonStrSpellcheck: String = remote.getString("config_spellcheck")

                DebugLog.isLoggable(Log.DEBUG)

                if (jsonStrSpellcheck.length > 0) {
                    try {
                        appConfig.configSpellcheck =
                            gson.fromJson(jsonStrSpellcheck, ConfigSpellcheck::class.java)
                    } catch (e: Exception) {
                        val jsonStr = "jsonStrSpellcheck is '$jsonStrSpellcheck'"
                        try {
                            if (!TextUtils.isEmpty(jsonStr)) {
                                FirebaseCrashlytics.getInstance().log(jsonStr)
                            }
                            FirebaseCrashlytics.getInstance().recordException(e)
                        } catch (t: Throwable) {
                            DebugLog.error("ExceptionUtils", t) { "Failed to report exception $e: $jsonStr" }
                        }
                    }
                }

                val jsonRewardByEnterAppConfig = remote.getString("reward_by_enter_app_config")

                DebugLog.isLoggable(Log.DEBUG)

                // Unlike the two blocks above, a parse failure here is also written to DebugLog
                // before it is reported.
                if (jsonRewardByEnterAppConfig.length > 0) {
                    try {
                        appConfig.rewardByEnterAppConfig = gson.fromJson(
                            jsonRewardByEnterAppConfig,
                            RewardByEnterAppConfig::class.java
                        )
                    } catch (e: Exception) {
                        DebugLog.error("RemoteConfig", e) { "Failed to parse reward_by_enter_app_config" }
                        val jsonStr = "jsonRewardByEnterAppConfig is '$jsonRewardByEnterAppConfig'"
                        try {
                            if (!TextUtils.isEmpty(jsonStr)) {
                                FirebaseCrashlytics.getInstance().log(jsonStr)
                            }
                            FirebaseCrashlytics.getInstance().recordException(e)
                        } catch (t: Throwable) {
                            DebugLog.error("ExceptionUtils", t) { "Failed to report exception $e: $jsonStr" }
                        }
                    }
                }

                if (!PreferencesHelper.isAdsDisabled(com.appodeal.ads.utils.reflection.AppAccess.context()) && StaticData.previousAppVersion == "1.0.0.1") {
                    appConfig.mainPageViewType = remote.getLong("main_page_view_type").toInt()
                    // -1 counts as no value, and a view type already stored in StaticData is never
                    // replaced. Remote 2 with nothing stored stores 2, while remote -1 or an
                    // existing setting changes nothing.
                    if (appConfig.mainPageViewType != -1 && !StaticData.isMainPageViewTypeSet()) {
                        StaticData.setMainPageViewType(appConfig.mainPageViewType)
                    }
                }

                // Read on every load whatever the ad and version state.
                appConfig.fulltextActiveCountFromInstall = remote.getLong("fulltext_active_count_from_install").toInt()

                // Written to StaticData on every successful load, so the remote or default value
                // replaces whatever StaticData held.
                val themeColor = remote.getLong("theme_color").toInt()
                StaticData.setThemeColor(themeColor)

                appConfig.premiumBayPackUrl = remote.getString("premium_bay_pack_url")

                // Day and view thresholds are converted with toInt like the counters above.
                appConfig.premiumBayDayDifference = remote.getLong("premium_bay_day_difference").toInt()

                appConfig.premiumBayNumberOfDaysBeforePurchaseScreen = remote.getLong("premium_bay_number_of_days_before_purchase_screen").toInt()
                appConfig.premiumBayNumberOfViewsRewardedBeforePurchaseScreen = remote.getLong("premium_bay_number_of_views_rewarded_before_purchase_screen").toInt()

                DebugLog.isLoggable(Log.DEBUG)

                // Both strings are copied exactly as received, with no check.
                appConfig.soundEx1 = remote.getString("auth_service_soundex1")
                appConfig.soundexPart = remote.getString("auth_service_soundexpart")

                // Parsed into k1.FeaturesSearchParams, and the raw JSON is included in the
                // DebugLog message on failure.
                val jsonFeaturesSearchByImageServiceParams = remote.getString("features_search_by_image_service_params")

                if (jsonFeaturesSearchByImageServiceParams.length > 0) {
                    try {
                        appConfig.featuresSearchByImageServiceParams = gson.fromJson(jsonFeaturesSearchByImageServiceParams, k1.FeaturesSearchParams::class.java)
                    } catch (e: Exception) {
                        DebugLog.error("RemoteConfig", e) {
                            "Failed to parse features_search_by_image_service_params: $jsonFeaturesSearchByImageServiceParams"
                        }
                        val jsonStr =
                            "jsonFeaturesSearchByImageServiceParams is '$jsonFeaturesSearchByImageServiceParams'"
                        try {
                            if (!TextUtils.isEmpty(jsonStr)) {
                                FirebaseCrashlytics.getInstance().log(jsonStr)
                            }
                            FirebaseCrashlytics.getInstance().recordException(e)
                        } catch (t: Throwable) {
                            DebugLog.error("ExceptionUtils", t) { "Failed to report exception $e: $jsonStr" }
                        }
                    }
                }

                // An empty value leaves menuAnimationsParams unchanged, and a parse error is
                // logged, reported and ignored.
                val jsonMenuAnimationsParams = remote.getString("menu_animations_params")

                if (jsonMenuAnimationsParams.length > 0) {
                    try {
                        appConfig.menuAnimationsParams = gson.fromJson(jsonMenuAnimationsParams, MenuAnimationsParams::class.java)
                    } catch (e: Exception) {
                        DebugLog.error("RemoteConfig", e) { "Failed to parse menu_animations_params" }
                        val jsonStr =
                            "jsonMenuAnimationsParams is '$jsonMenuAnimationsParams'"
                        try {
                            if (!TextUtils.isEmpty(jsonStr)) {
                                FirebaseCrashlytics.getInstance().log(jsonStr)
                            }
                            FirebaseCrashlytics.getInstance().recordException(e)
                        } catch (t: Throwable) {
                            DebugLog.error("ExceptionUtils", t) { "Failed to report exception $e: $jsonStr" }
                        }
                    }
                }

                // A plain boolean read, with no fallback beyond the registered default.
                appConfig.showButtonSearchByImage = remote.getBoolean("show_button_search_by_image")

                // Last key read. A parse failure here still lets isLoaded be set, because it is
                // caught locally.
                val jsonQAParams = remote.getString("features_qa_with_citations_service_params")

                if (jsonQAParams.length > 0) {
                    try {
                        appConfig.qaWithCitationsServiceParams = gson.fromJson(jsonQAParams, QaParams::class.java)
                    } catch (e: Exception) {
                        DebugLog.error("RemoteConfig", e) { "Failed to parse features_qa_with_citations_service_params" }
                        val jsonStr =
                            "jsonQAParams is '$jsonQAParams'"
                        try {
                            if (!TextUtils.isEmpty(jsonStr)) {
                                FirebaseCrashlytics.getInstance().log(jsonStr)
                            }
                            FirebaseCrashlytics.getInstance().recordException(e)
                        } catch (t: Throwable) {
                            DebugLog.error("ExceptionUtils", t) { "Failed to report exception $e: $jsonStr" }
                        }
                    }
                }
            } catch (e: Throwable) {
                // A cancelled caller leaves isLoaded unset, so a later call loads again.
                currentCoroutineContext().ensureActive()
                // Reached for any failure not caught by the per-key handlers, such as the fetch
                // timeout. Fields assigned before the failing step keep their new values, and
                // later ones keep their old values.
                DebugLog.error("RemoteConfig", e) { "Remote config loading failed: ${e.message}" }
            }
            // Set while still holding the mutex, so waiting callers see true at the second check
            // and return.
            appConfig.isLoaded = true
        }

    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and the named colors it knows. For example,
     * "#FF0000" gives 0xFFFF0000 (-65536 as an Int), while "#F00" throws and yields current.
     */
    private fun parseColor(text: String, current: Int): Int =
        try {
            Color.parseColor(text)
        } catch (e: RuntimeException) {
            DebugLog.error("RemoteConfig", e) { "Bad color '$text'" }
            current
        }

}
