package app.remoteconfig

import com.appodeal.ads.utils.reflection.AppAccess
import com.google.gson.Gson
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ads.models.CrossPromoSettings
import com.sylerel.medical.app.ui.common.MenuAnimationsParams
import com.sylerel.medical.app.utils.remoteConfig.models.ConfigSpellcheck
import com.sylerel.medical.app.utils.remoteConfig.models.RewardByEnterAppConfig
import k1.FeaturesSearchParams
import kotlinx.coroutines.sync.Mutex

/**
 * The app's configuration: defaults, then the values that remote config loads over them
 * (RemoteConfigLoader). Each field's starting value is its default, and buildDefaults hands the
 * same values to remote config under the keys the loader reads (named by each field).
 *
 * @param servicesBaseUrl base URL of the app's own services, from the setting services_base_url.
 */
open class AppConfig(
    private val servicesBaseUrl: String = AppAccess.context().getString(R.string.services_base_url)
) {
    /** Set when a load has run (even a failed one); later loads return at once. */
    @Volatile
    var isLoaded = false

    /** Held by the loader, so one load runs at a time. */
    val mutex = Mutex()

    // Rate dialog.
    /** "rate_dialog_first_start_count": starts before the first rate dialog. */
    var rateDialogFirstStartCount = 3
    /** "rate_dialog_currents_day_difference": days after the first start before the first rate dialog. */
    var rateDialogCurrentsDayDifference = 3
    /** "rate_dialog_after_the_first_currents_day_difference": days between later rate dialogs. */
    var rateDialogAfterTheFirstCurrentsDayDifference = 7
    /** "rate_dialog_is_new_in_app_review": use the in-app review flow instead of the own dialog. */
    var rateDialogIsNewInAppReview = false

    // Ads.
    /**
     * Remote config "adsNetworksData": the ad rules, a JSON list of AdsNetworksRule. The default
     * uses AdMob alone, with Google's published sample ad units.
     */
    var adsNetworksData: String = """[{"maxRetry":5,"timeoutMs":5000,
        "adsNetworksData":[{"classname":"AdsHelperAdMob","orderNum":1}],
        "adsNetworksBanner":[{"classname":"AdsBannerAdMobHelper","priority":1,"params":{"unitId":"ca-app-pub-3940256099942544/9214589741"}}],
        "adsNetworksInterstitial":[{"classname":"InterstitialAdsHelperAdMob","priority":1,"params":{"unitId":"ca-app-pub-3940256099942544/1033173712"}}],
        "adsNetworksRewarded":[{"classname":"RewardedAdsHelperAdMob","priority":1,"params":{"unitId":"ca-app-pub-3940256099942544/5224354917"}}]}]"""

    /** Remote config "crosspromo_settings"; a cross-promo banner stays up to showTimeout ms. */
    var crossPromoSettings = CrossPromoSettings(showTimeout = 30_000L)

    /** Remote config "fullscreen_ads_count_from_install": chances counted since install before the first fullscreen ad. */
    var fullscreenAdsCountFromInstall = 3

    /** Remote config "fullscreen_ads_count_from_start_app": chances counted since app start before a fullscreen ad. */
    var fullscreenAdsCountFromStartApp = 1

    /** Remote config "fullscreen_ads_cycle_count": chances between two fullscreen ads. */
    var fullscreenAdsCycleCount = 3

    // Reward dialog ("scanner active" features).
    /** "scanner_active_count_from_install": free uses of a rewarded feature after install. */
    var scannerActiveCountFromInstall = 5
    /** "scanner_active_count_to_start_ads": uses before the reward dialog offers an ad. */
    var scannerActiveCountToStartAds = 3
    /** Texts from "scanner_active_rewarded_dialog_strings", "menu_share_strings" and "rewarded_features". */
    val remoteStrings = RemoteStrings()

    /** Text colour of the reward dialog's buttons, and of its neutral (buy) button. */
    var dialogButtonColor: Int = 0xFF1565C0.toInt()
    var dialogNeutralButtonColor: Int = 0xFFFF8F00.toInt()
    /** "scanner_active_rewarded_dialog_cancel_color": text colour of a cancel button. */
    var dialogCancelButtonColor: Int = 0xFF757575.toInt()

    // Menu: export to PDF, promo links.
    /** "pdf_export_json_url": the animation of the PDF export menu icon. */
    var pdfExportJsonUrl = "${servicesBaseUrl}animations/pdf_export.json"
    var pdfExportRepeatCount = 3
    var pdfExportRepeatSpeed = 1
    /** "promo_links_url": where the promo links list is. */
    var promoLinksUrl = "${servicesBaseUrl}commonlinks/"
    /** "menu_animations_params": the animated menu icons; none by default. */
    var menuAnimationsParams = MenuAnimationsParams()

    // Search.
    /** "config_spellcheck": limits of the spelling suggestions. */
    var configSpellcheck = ConfigSpellcheck()
    /** "fulltext_active_count_from_install": free full-text searches after install. */
    var fulltextActiveCountFromInstall = 3
    /** "features_search_by_image_service_params": the image search service. */
    var featuresSearchByImageServiceParams = FeaturesSearchParams(FeaturesSearchParams.Service(servicesBaseUrl))
    /** "show_button_search_by_image". */
    var showButtonSearchByImage = true
    /** "features_qa_with_citations_service_params": the Q&A service. */
    var qaWithCitationsServiceParams = QaParams(servicesBaseUrl, 30)

    // Entry award, main page, premium offer.
    /** "reward_by_enter_app_config". */
    var rewardByEnterAppConfig = RewardByEnterAppConfig()
    /** "main_page_view_type": the main page layout; -1 leaves it to the app. */
    var mainPageViewType = -1
    /** "premium_bay_pack_url": the premium pack description. */
    var premiumBayPackUrl = "${servicesBaseUrl}premium/pack.json"
    /** "premium_bay_day_difference": days between two premium offers. */
    var premiumBayDayDifference = 3
    /** "premium_bay_number_of_days_before_purchase_screen". */
    var premiumBayNumberOfDaysBeforePurchaseScreen = 3
    /** "premium_bay_number_of_views_rewarded_before_purchase_screen". */
    var premiumBayNumberOfViewsRewardedBeforePurchaseScreen = 5

    // Auth service: inputs of the database's soundex_2 key, from the settings of the same names.
    /** "auth_service_soundex1". */
    var soundEx1: String = AppAccess.context().getString(R.string.auth_service_soundex1)
    /** "auth_service_soundexpart". */
    var soundexPart: String = AppAccess.context().getString(R.string.auth_service_soundexpart)

    /**
     * The remote-config defaults: every key RemoteConfigLoader reads, with the values above (JSON
     * fields written with gson, colors as "#AARRGGBB").
     */
    open fun buildDefaults(gson: Gson): Map<String, Any> = mapOf(
        "rate_dialog_first_start_count" to rateDialogFirstStartCount.toLong(),
        "rate_dialog_currents_day_difference" to rateDialogCurrentsDayDifference.toLong(),
        "rate_dialog_after_the_first_currents_day_difference" to rateDialogAfterTheFirstCurrentsDayDifference.toLong(),
        "rate_dialog_is_new_in_app_review" to rateDialogIsNewInAppReview,
        "fullscreen_ads_count_from_install" to fullscreenAdsCountFromInstall.toLong(),
        "fullscreen_ads_count_from_start_app" to fullscreenAdsCountFromStartApp.toLong(),
        "fullscreen_ads_cycle_count" to fullscreenAdsCycleCount.toLong(),
        "adsNetworksData" to adsNetworksData,
        "crosspromo_settings" to gson.toJson(crossPromoSettings),
        "scanner_active_count_from_install" to scannerActiveCountFromInstall.toLong(),
        "scanner_active_count_to_start_ads" to scannerActiveCountToStartAds.toLong(),
        "scanner_active_rewarded_dialog_strings" to "{}",
        "menu_share_strings" to "{}",
        "rewarded_features" to "{}",
        "scanner_active_rewarded_dialog_ok_color" to colorString(dialogButtonColor),
        "scanner_active_rewarded_dialog_cancel_color" to colorString(dialogCancelButtonColor),
        "scanner_active_rewarded_dialog_bay_premium_color" to colorString(dialogNeutralButtonColor),
        "pdf_export_json_url" to pdfExportJsonUrl,
        "pdf_export_repeat_count" to pdfExportRepeatCount.toLong(),
        "pdf_export_repeat_speed" to pdfExportRepeatSpeed.toLong(),
        "feature_promo_links" to true,
        "promo_links_url" to promoLinksUrl,
        "adCel_banner_refresh_interval" to 30L,
        "export_import_icon_json_url" to "${servicesBaseUrl}animations/export_import.json",
        "export_import_icon_repeat_count" to 3L,
        "export_import_icon_repeat_speed" to 1L,
        "config_spellcheck" to gson.toJson(configSpellcheck),
        "reward_by_enter_app_config" to gson.toJson(rewardByEnterAppConfig),
        "main_page_view_type" to mainPageViewType.toLong(),
        "fulltext_active_count_from_install" to fulltextActiveCountFromInstall.toLong(),
        "theme_color" to 0L,
        "premium_bay_pack_url" to premiumBayPackUrl,
        "premium_bay_day_difference" to premiumBayDayDifference.toLong(),
        "premium_bay_number_of_days_before_purchase_screen" to premiumBayNumberOfDaysBeforePurchaseScreen.toLong(),
        "premium_bay_number_of_views_rewarded_before_purchase_screen" to premiumBayNumberOfViewsRewardedBeforePurchaseScreen.toLong(),
        "auth_service_soundex1" to soundEx1,
        "auth_service_soundexpart" to soundexPart,
        "features_search_by_image_service_params" to gson.toJson(featuresSearchByImageServiceParams),
        "menu_animations_params" to gson.toJson(menuAnimationsParams),
        "show_button_search_by_image" to showButtonSearchByImage,
        "features_qa_with_citations_service_params" to gson.toJson(qaWithCitationsServiceParams),
    )

    private fun colorString(color: Int) = String.format("#%08X", color)

    /** Name of the full-text index module; the main screen's search hint shows while it is set. */
    var fulltextIndexName = ConfigText("fts")

    /** Whether full-text search is offered; with fulltextFallbackName it shows the fallback hint. */
    var fulltextEnabled = true
    var fulltextFallbackName = ConfigText("fts")

    /** When the start-up prompts (rate, review, premium offer) may show. */
    var premiumConfig = PremiumConfig()
}

/** A remote-config text value. */
class ConfigText(private val text: String) {
    fun value(): String = text
}

/** Remote config "premium": days and counts that space out the start-up prompts. */
class PremiumConfig(
    val useNewCorePremiumConfig: Boolean = false,
    val daysWaitBayDialog: Int = 3,
    val minRunCount: Int = 3,
    val daysWaitFirstRate: Int = 2,
    val trialPeriodDays: Int = 3,
    val proposeBuyAdsDelay: Int = 5,
    val proposeBuyAdditionalDivider: Int = 5,
)
