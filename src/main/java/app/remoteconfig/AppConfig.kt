package app.remoteconfig

import com.sylerel.medical.app.ads.models.CrossPromoSettings

/** The app's configuration: defaults, then the values that remote config loads over them. */
class AppConfig {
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

    /** Text colour of the reward dialog's buttons, and of its neutral (buy) button. */
    var dialogButtonColor: Int = 0xFF1565C0.toInt()
    var dialogNeutralButtonColor: Int = 0xFFFF8F00.toInt()
}
