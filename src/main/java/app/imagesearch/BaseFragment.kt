package app.imagesearch

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.DebugLog

/** Base of the search-by-image screens: where the camera writes its photo. */
open class BaseFragment : Fragment() {

    /** The uri the last camera request writes to. */
    var cameraImageUri: Uri? = null

    /**
     * A content uri for the camera's photo: every capture writes to the same file in app-private
     * storage, shared through the app's FileProvider. Null when it can't be made.
     */
    suspend fun getCaptureImageUriBase(context: Context): Uri? = withContext(Dispatchers.IO) {
        try {
            val albumDir = File(context.filesDir, "search_images").apply { if (!exists()) mkdirs() }
            val imageFile = File(albumDir, "tmp_image_recognition.jpg")
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", imageFile)
        } catch (e: Exception) {
            DebugLog.logError("DetailFragment", e, "take photo failed")
            null
        }
    }.also { cameraImageUri = it }
}
