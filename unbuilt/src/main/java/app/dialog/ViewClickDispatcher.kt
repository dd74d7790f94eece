/*
 * Routes a click to one of many unrelated actions by casting a single stored target to the type
 * its kind expects and calling into it with the clicked view. Most kinds hand off to another
 * class's static or member method; kind 6 first reads the player position and then posts a
 * runnable to the UI thread. Kinds 16, 17 and 18 share one favourite flow: read the bound title's
 * id, toggle it through Favorite, then set the star icon and show a toast that matches the
 * returned flag. The target and kind are fixed at construction, so one instance always performs
 * the same action.
 */
package app.dialog

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import app.billing.ActivityRunnable
import app.common.DismissableDialogFragment
import app.detail.DetailActivityBase
import app.feedback.FeedbackCategory
import app.imagerecognition.ImageResultDirections
import app.qa.FeedbackDialogFragment
import app.titles.ui.TitleCardHolder
import app.titles.ui.TitleDefinitionViewHolder
import app.titles.ui.TitleRowHolder
import app.titles.ui.TitleViewHolder
import app.titles.ui.TitleOnlyViewHolder
import com.appodeal.ads.n0_2
import com.appodeal.ads.adapters.iab.unified.VideoPlayerActivity
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.android.material.datepicker.MaterialDatePicker
import com.sylerel.medical.app.data.models.Favorite
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.soft24hours.dictionaries.dictionary6.R
import io.bidmachine.media3.ui.PlayerControlView
import io.bidmachine.media3.ui.j_2

/** Click listener shared by many screens; [kind] selects the action performed on [target]. */
class ViewClickDispatcher(
    private val target: Any,
    /** Selects which action [onClick] performs. */
    private val kind: Int,
) : View.OnClickListener {

    /**
     * Each kind expects a fixed target type. A mismatched target throws ClassCastException. Kinds
     * 16 to 20 share the same favourite toggle.
     */
    override fun onClick(view: View) {
        // Values with no branch of their own, such as 0, 3, 4, 9, negatives and anything above 18,
        // fall to the else branch, which casts the target to PremiumBayActivity.
        when (kind) {
            1 -> (target as DetailActivityBase).handleClick()
            2 -> Navigation.a(target as NavDirections, view)
            5 -> MaxNativeAdView.b(target as MaxNativeAd, view)
            6 -> {
                val activity = target as VideoPlayerActivity
                val mediaPlayer = activity.c
                // The current position is passed only while playback is running; otherwise 0 is
                // passed.
                val extra = if (mediaPlayer?.isPlaying() == true) {
                    // Because of the safe call above, a null player also takes the 0 branch.
                    mediaPlayer.getCurrentPosition()
                } else {
                    0
                }
                val closeListener = activity.d
                // With activity.d null this call is skipped, but the runnable below is still
                // posted either way.
                closeListener?.c(extra, false)
                activity.runOnUiThread(ActivityRunnable(activity, 16))
            }
            7 -> {
                val loader = target as n0_2
                // Whatever the invoke returns is discarded.
                loader.f.invoke()
            }
            8 -> MaterialDatePicker.c(target as MaterialDatePicker<*>, view)
            10 -> PlayerControlView.b(target as PlayerControlView, view)
            11 -> PlayerControlView.a_2.b(target as PlayerControlView.a_2, view)
            12 -> PlayerControlView.d.a(target as PlayerControlView.d, view)
            13 -> PlayerControlView.g.b(target as PlayerControlView.g, view)
            14 -> j_2.c(target as j_2, view)
            // The target is dismissed directly, without checking the clicked view.
            15 -> (target as DismissableDialogFragment).dismiss()
            16 -> {
                val self = target as TitleViewHolder
                // This throws NullPointerException if the holder has no title bound.
                val title = self.title!!
                val id = title.id
                // Ids of 0 or below are ignored: nothing is toggled, and the icon and toast stay
                // unchanged.
                if (id > 0) {
                    // A false result shows the off star and the delete message; true shows the on
                    // star and the add message.
                    val added = Favorite.toggleFavorite(id, view.context)
                    if (!added) {
                        // The icon and the message both follow the returned flag: for example, a
                        // false result gives btn_star_big_off with the deletefavorite text, and
                        // true gives btn_star_big_on with the addfavorite text.
                        self.imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.deletefavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        self.imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.addfavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
            17 -> {
                val self = target as TitleRowHolder
                // As in kind 16, a holder without a bound title throws NullPointerException here,
                // before any toggle.
                val title = self.title!!
                val id = title.id
                if (id > 0) {
                    // The toggle runs before the icon lookup below, so if that lookup fails the
                    // favourite has already changed and only the icon and toast are lost.
                    val added = Favorite.toggleFavorite(id, view.context)
                    // Unlike kinds 16 and 18, the icon is looked up inside the clicked view. The
                    // view must contain imageViewTitleList, or the call below fails on null.
                    val imageView = view.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.deletefavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.addfavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
            18 -> {
                // This branch repeats kind 16 for TitleCardHolder; a change to the toggle or its
                // feedback has to be made in all three favourite branches to keep them consistent.
                val self = target as TitleCardHolder
                val title = self.title!!
                val id = title.id
                if (id > 0) {
                    val added = Favorite.toggleFavorite(id, view.context)
                    // The star is set on the holder's own imageView, as in kind 16, so the clicked
                    // view may be any child of the card.
                    if (!added) {
                        self.imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.deletefavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        self.imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.addfavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
            else -> PremiumBayActivity.onButtonClick(target as PremiumBayActivity, view)
        }
    }
}
