// Stand-in for the app's analytics tracker (its events went to Firebase Analytics, an outside
// service not served to this build): only the events the built code sends, each written to the log.
package com.sylerel.medical.app.utils.analytics

import android.util.Log
import com.sylerel.medical.app.ads.AdsConst

/**
 * Each tracker method passes an event name and its arguments to event, which writes one info line
 * tagged TrackerUtils as the name, a space, then the arguments joined with ", ", with a null
 * argument printed as null.
 */
object TrackerUtils {
    private const val TAG = "TrackerUtils"

    private fun event(name: String, vararg params: Any?) {
        Log.i(TAG, "$name ${params.joinToString()}")
    }

    @JvmStatic
    fun initFirebaseAnalytics() = event("init")

    @JvmStatic
    fun ad_impression_custom_revenue(
        network: AdsConst.NETWORKS,
        adSourceName: String?,
        adUnit: String?,
        adType: AdsConst.AD_FORMAT,
        valueUsd: Double,
        currency: String?
    ) = event("ad_impression_custom_revenue", network, adSourceName, adUnit, adType, valueUsd, currency)

    @JvmStatic
    fun ad_click_custom(network: AdsConst.NETWORKS, adType: AdsConst.AD_FORMAT) = event("ad_click_custom", network, adType)

    @JvmStatic
    fun ad_failed_to_load(network: AdsConst.NETWORKS, adType: AdsConst.AD_FORMAT, error: String?) =
        event("ad_failed_to_load", network, adType, error)

    @JvmStatic
    fun ad_impression_custom(network: AdsConst.NETWORKS, adType: AdsConst.AD_FORMAT) = event("ad_impression_custom", network, adType)

    @JvmStatic
    fun ad_show_failed(network: AdsConst.NETWORKS, adType: AdsConst.AD_FORMAT, error: String?) =
        event("ad_show_failed", network, adType, error)

    @JvmStatic
    fun rewarded_ads_success(place: String) = event("rewarded_ads_success", place)

    @JvmStatic
    fun rewarded_state_success(place: String) = event("rewarded_state_success", place)

    @JvmStatic
    fun rewarded_ads_dialog_show_ads(place: String) = event("rewarded_ads_dialog_show_ads", place)

    @JvmStatic
    fun rewarded_ads_dialog_award(place: String) = event("rewarded_ads_dialog_award", place)

    @JvmStatic
    fun awardDialogClickTermsOfUse() = event("awardDialogClickTermsOfUse")

    // Main screen
    @JvmStatic
    fun goInCategory(id: Int, name: String) = event("go_in_category", id, name)

    @JvmStatic
    fun shareApp() = event("share_app")

    @JvmStatic
    fun qaService() = event("qa_service")

    @JvmStatic
    fun buttonSearchByPhotoClick() = event("button_search_by_photo_click")

    @JvmStatic
    fun fulltextChipStartDownload() = event("fulltext_chip_start_download")

    @JvmStatic
    fun fulltextChipCompleteDownload() = event("fulltext_chip_complete_download")

    @JvmStatic
    fun fulltextChipErrorInDownload(message: String) = event("fulltext_chip_error_in_download", message)

    @JvmStatic
    fun campaign_details(source: String, medium: String, campaign: String, term: String) =
        event("campaign_details", source, medium, campaign, term)
    @JvmStatic
    fun trackerScreen(screen: String) = event("screen_view", screen)

    @JvmStatic
    fun viewItem(type: String, lang: String, title: String) = event("view_item", type, lang, title)

    @JvmStatic
    fun in_app_link_click(lang: String, article: String, url: String) = event("in_app_link_click", lang, article, url)

    @JvmStatic
    fun previewLinkAddWatchLater(article: String, url: String) = event("preview_link_add_watch_later", article, url)

    @JvmStatic
    fun previewLinkOpen(type: Int, article: String, url: String) = event("preview_link_open", type, article, url)

    @JvmStatic
    fun previewLinkShow(type: Int, url: String) = event("preview_link_show", type, url)

    @JvmStatic
    fun previewLinkShowEmptyLink(url: String) = event("preview_link_show_empty_link", url)
}
