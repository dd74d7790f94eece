/*
 * Builds a content URI for a photo file in app-private storage, stores it on the view model and
 * hands that same URI to takePictureLauncher so the camera writes there.
 */
package app.imagesearch

import androidx.core.content.FileProvider
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import com.soft24hours.dictionaries.dictionary6.R
import java.io.File
import logging.DebugLog

internal class TakePhotoCoroutine(private val fragment: DetailFragment) {
    suspend fun run() {
        try {
            val viewModel = fragment.viewModel
            val context = fragment.requireContext()

            // The fixed file name means each capture overwrites the previous image.
            val albumDir = File(fragment.requireContext().filesDir, "search_images").apply { if (!exists()) mkdirs() }
            val imageFile = File(albumDir, "tmp_image_recognition.jpg")

            // getUriForFile throws when no FileProvider with this authority is registered, and the
            // catch below turns that into an error event.
            viewModel.imageUri = FileProvider.getUriForFile(
                context,
                "com.example.dictionaries.dictionary6.fileprovider",
                imageFile,
            )

            fragment.takePictureLauncher.launch(fragment.viewModel.imageUri)
        }
        catch (e: Exception) {
            // Any exception becomes an ErrorEvent; a null exception message falls back to the
            // localized take-photo error string.
            DebugLog.logError("DetailFragment", e, LogMessageLambda.takePhotoError)
            fragment.viewModel.onEvent(
                ErrorEvent(
                    e.message ?: fragment.getString(R.string.search_by_image_error_dialog_unknown_error_take_photo)
                )
            )
        }
    }
}
