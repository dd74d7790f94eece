package app.detail

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper

/**
 * The article's print action: prints the page the WebView shows through the print manager (which
 * also saves it as PDF). It is open to premium users and to those who activated the PDF award
 * feature; anyone else gets it for a rewarded ad (place PdfExport).
 */
class PrintArticleAction(private val activity: DetailActivityBase) {
    suspend operator fun invoke() {
        val allowed = PreferencesHelper.isAdsDisabled(activity) ||
            PreferencesHelper.featureIsActivated(FEATURE_PDF) ||
            showRewarded()
        if (allowed) print()
    }

    private suspend fun showRewarded(): Boolean {
        val status = AdsManager.adsManagerInstance.showRewardedAds(activity, AdsManager.Companion.Place.PdfExport)
        if (status is RewardedAdsHelper.RewardStatus.Failed) AppAccess.showToast(null, status.message)
        return status is RewardedAdsHelper.RewardStatus.Success
    }

    private fun print() {
        val webView = activity.articleFragment()?.webView ?: return
        val name = activity.articleName?.ifEmpty { null } ?: activity.title.toString()
        val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(name, webView.createPrintDocumentAdapter(name), PrintAttributes.Builder().build())
    }

    companion object {
        /** The award feature that unlocks printing to PDF. */
        const val FEATURE_PDF = 3
    }
}
