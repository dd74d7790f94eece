/*
 * Wraps the given intent in a system chooser and starts it from the fragment's activity. This
 * throws if the fragment is not attached.
 */
package app.imagesearch

import android.content.Intent
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment

internal class ShareChooserLambda(private val fragment: DetailFragment, private val intent: Intent) {

    operator suspend fun invoke() {
       fragment.requireActivity().startActivity(Intent.createChooser(intent, "Share Recognition Results"))
    }
}
