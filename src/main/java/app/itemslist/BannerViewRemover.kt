/*
 * Detaches the activity's banner from its FrameLayout parent and clears the field.
 */
package app.itemslist

import android.widget.FrameLayout

internal fun removeBannerView(activity: MainActivity) {
    activity.bannerView?.let {
        (it.parent as? FrameLayout)?.removeView(it)
        activity.bannerView = null
    }
}
