/*
 * Builds a share intent from the view model's current recognition outcome and opens a share
 * chooser on the main thread. Only a match produces an intent; any other outcome does nothing. The
 * text lists the time, then the optional message and suggestions, then the detected items, then a
 * download link. If the result has an image path, the file is exposed through a FileProvider
 * content URI and sent as an image stream with the text attached. Otherwise a plain-text share is
 * sent.
 */
package app.imagesearch

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import com.soft24hours.dictionaries.dictionary6.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class PrepareShareIntentLambda(private val fragment: DetailFragment) {
    suspend operator fun invoke() {
        val viewModel = fragment.viewModel
        val context = fragment.requireContext()

        // Reads the state once, so later changes to results don't affect this share.
        val state = viewModel.results.value
        val shareIntentToLaunch =
            if (state is ImageOutcome.Match) {
                val result = state.result
                val shareTextBuilder = StringBuilder()

                // Texts come from string resources
                shareTextBuilder.append(AppAccess.string(R.string.search_by_image_v2_share_text_recognition_results)).append("\n")
                shareTextBuilder.append(AppAccess.string(R.string.search_by_image_v2_share_text_time, result.time)).append("\n")
                // Null sections are skipped entirely, and each present section is preceded by a
                // blank line.
                result.message?.let {
                    shareTextBuilder.append("\n").append(AppAccess.string(R.string.search_by_image_v2_share_text_message, it)).append("\n")
                }
                result.suggestions?.let {
                    shareTextBuilder.append("\n").append(AppAccess.string(R.string.search_by_image_v2_share_text_suggestions, it)).append("\n")
                }

                // The items heading is written only when at least one item exists.
                if (result.detectedItems.isNotEmpty()) {
                    shareTextBuilder.append("\n").append(AppAccess.string(R.string.search_by_image_v2_share_text_detected_items)).append("\n")
                    // Each item becomes a line of the form "- name (confidence)", followed by its
                    // description on its own line indented by two spaces. Empty descriptions add
                    // no line.
                    result.detectedItems.forEach { item ->
                        shareTextBuilder.append("- ${item.name} (${item.confidencePercentage})").append("\n")
                        item.description.takeIf { it.isNotEmpty() }?.let {
                            shareTextBuilder.append("  ").append(it).append("\n")
                        }
                    }
                }

                shareTextBuilder.append("\n").append(AppAccess.string(R.string.search_by_image_v2_share_text_title_for_download_url)).append("\n")
                val downloadUrl = "https://download.example/app"
                shareTextBuilder.append(downloadUrl).append("\n")

                val fullShareText = shareTextBuilder.toString()

                val imagePath = result.imagePath
                var imageUri: Uri? = null
                if (imagePath != null) {
                    val imageFile = File(imagePath)
                    // The file must lie in a path configured for this FileProvider authority, or
                    // this call throws.
                    imageUri = FileProvider.getUriForFile(
                        context,
                        "com.soft24hours.dictionaries.dictionary6.fileprovider",
                        imageFile
                    )
                }

                // Feedback is cleared only when there is a match to share. For other outcomes it
                // stays unchanged.
                viewModel.feedbackState.update { null } // Clear existing feedback state

                val intent = Intent(Intent.ACTION_SEND)
                if (imageUri != null) {
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                    intent.putExtra(Intent.EXTRA_TEXT, fullShareText)
                    // Lets the receiving app read the content URI, which it could not open
                    // otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, fullShareText)
                }
                intent
            } else {
                // Nothing to share without a recognition result
                null
            }

        if (shareIntentToLaunch != null) {
            // Starting the chooser touches the activity, so it runs on Main even if invoke is
            // called from another dispatcher.
            withContext(Dispatchers.Main) {
                ShareChooserLambda(fragment,shareIntentToLaunch).invoke()
            }
        }
    }
}
