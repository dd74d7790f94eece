/*
 * Handles the dialog button that offers a rewarded ad. It logs the choice, tries to show the ad
 * for the given place, and calls onRewarded after a reward is tracked. If no ad can be shown, it
 * reports an error message. In every case it then closes the dialog.
 */
package app.dialog

import android.app.Activity
import android.content.DialogInterface
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import java.lang.ref.WeakReference

class RewardedAdClickListener(
    val placeRewarded: AdsManager.Companion.Place,
    val activity: Activity,
    val onAdDismissIfRewarded: () -> Unit,
    val onError: (String) -> Unit,
    val onRewarded: () -> Unit
) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        TrackerUtils.rewarded_ads_dialog_show_ads(placeRewarded.id)
        // If the ads instance returns no rewarded ads, this is false, so onError runs.
        val rewardAdded =
            AdsManager.adsManagerInstance.getRewardedAds()
                ?.show(
                    WeakReference(activity),
                    { rewardItem ->
                        TrackerUtils.rewarded_state_success(placeRewarded.id)
                        onRewarded()
                    },
                    onAdDismissIfRewarded
                )

                ?: false
        if(!rewardAdded){
            onError(MyApplication.getString(R.string.not_showing_rewarded_ads))
        }

        // Runs whether or not the ad was shown.
        dialog.dismiss()
    }
}
