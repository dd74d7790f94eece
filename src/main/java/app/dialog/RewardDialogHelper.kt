package app.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.dictionaries.dictionary6.R

/**
 * The dialog that offers a feature for a rewarded ad: watch an ad, spend the entry award on the
 * feature (where the feature has a price), or go premium.
 */
object RewardDialogHelper {

    /**
     * Premium users are not asked: onRewardWatched runs at once. Otherwise onRewardWatched runs
     * when the ad grants its reward or the award pays for the feature, onRewardBuyClicked on "go
     * premium", and onClose when the dialog is cancelled or left for "go premium". preferenceTag
     * and preferenceDeniedTag name the caller's own flags for the feature; the dialog does not
     * read them.
     */
    @JvmStatic
    fun showRewardedDialog(
        activity: Activity,
        rewardedPlace: AdsManager.Companion.Place,
        messageResId: Int,
        titleResId: Int,
        onClose: () -> Unit,
        onRewardWatched: () -> Unit,
        preferenceTag: String,
        preferenceDeniedTag: String,
        onRewardBuyClicked: () -> Unit,
    ) {
        if (PreferencesHelper.isAdsDisabled(activity)) {
            onRewardWatched()
            return
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(titleResId)
            .setMessage(messageResId)
            .setPositiveButton(
                R.string.rewarded_dialog_watch_ad,
                RewardedAdClickListener(rewardedPlace, activity, EmptyUnitLambda, { AppAccess.showToast(activity, it) }, onRewardWatched)
            )
            // Its click listener is set by RewardDialogShowListener.
            .setNegativeButton(R.string.rewarded_dialog_use_award, null)
            // Going premium also closes the offer as a cancel does, so onClose runs too.
            .setNeutralButton(R.string.rewarded_dialog_buy_premium) { dialogInterface, _ ->
                dialogInterface.cancel()
                onRewardBuyClicked()
            }
            .setOnCancelListener { onClose() }
            .create()
        dialog.setOnShowListener(
            RewardDialogShowListener(
                dialog, AppAccess.app().manager, featureId(rewardedPlace), rewardedPlace, onRewardWatched, EmptyUnitLambda, activity
            )
        )
        dialog.show()
    }

    /** The feature the entry award can pay for at this place (ids as on the award screen), if any. */
    private fun featureId(place: AdsManager.Companion.Place): Int? = when (place) {
        AdsManager.Companion.Place.History -> 1
        AdsManager.Companion.Place.ExportImport -> 2
        AdsManager.Companion.Place.PdfExport -> 3
        AdsManager.Companion.Place.FulltextSearch -> 10
        else -> null
    }
}
