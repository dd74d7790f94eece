/*
 * Increments the stored count of full-screen ad cycles for the gallery activity each time it is
 * invoked.
 */
package app.gallery

import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper

class IncrementAdsCycleAction(val activity: GalleryActivity) {

    suspend operator fun invoke() {
        PreferencesHelper.incFullscreenAdsCycleCount(activity)
    }

}
