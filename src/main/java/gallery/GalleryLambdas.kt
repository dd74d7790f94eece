package gallery

import app.detail.DelayAction
import app.gallery.IncrementAdsCycleAction
import app.gallery.GalleryBannerObserver
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity

/** The gallery's ads cycle count and banner, as GalleryActivity starts them. */
suspend fun GalleryActivity.incrementAdsCycle() = IncrementAdsCycleAction(this)()

suspend fun GalleryActivity.repeatAdsBanner() = GalleryBannerObserver(this)()

/** Runs a banner change after a short pause, so quick state changes cancel each other. */
suspend fun runLaunch(block: () -> Unit) {
    DelayAction()()
    block()
}
