/*
 * Handles a dialog button click along one of three paths chosen by type. Type 0 reads me as an ad
 * place and target as an activity, tracks the premium-purchase choice, dismisses the dialog and
 * calls PremiumBayActivity.start. Type 1, and any other value, forward the click to
 * TrackSelectionDialogBuilder.b from the ExoPlayer UI or from the BidMachine media3 UI.
 */
package app.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent

import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder
import com.google.android.exoplayer2.ui.TrackSelectionView
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R

class ClickHandler(
    private val me: Any,
    private val target: KeyEvent.Callback,
    private val type: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // me and target must match the type, because each branch casts both with as, which throws
        // ClassCastException on a mismatch.
        if (type == 0) {
            val placeRewarded: AdsManager.Companion.Place = me as AdsManager.Companion.Place
            val activity: Activity = target as Activity
            TrackerUtils.rewarded_ads_dialog_premium_bay(placeRewarded.id)
            // The dialog is dismissed before the purchase screen starts. A null dialog only skips
            // this step.
            dialog?.dismiss()
            PremiumBayActivity.start(R.string.BuyEventStartFromRewarded, activity)
        }else if (type == 1) {
            val selectionView: TrackSelectionView = target as TrackSelectionView
            val builder: TrackSelectionDialogBuilder = me as TrackSelectionDialogBuilder
            TrackSelectionDialogBuilder.b(builder, selectionView, dialog, which)
        }else {
            val selectionView: io.bidmachine.media3.ui.TrackSelectionView = target as io.bidmachine.media3.ui.TrackSelectionView
            val builder: io.bidmachine.media3.ui.TrackSelectionDialogBuilder = me as io.bidmachine.media3.ui.TrackSelectionDialogBuilder
            io.bidmachine.media3.ui.TrackSelectionDialogBuilder.b(builder, selectionView, dialog, which)
        }
    }
}
