package app.detail

import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.fulltext.UnzipStatus
import app.itemslist.DownloadFeatureError
import app.itemslist.DownloadDone
import app.itemslist.DownloadProgress
import app.itemslist.MainScreenViewModel
import app.photosearch.CaptureRequest
import app.photosearch.DismissableDialogFragment
import app.photosearch.ImagePreviewState
import app.photosearch.Idle
import app.photosearch.ImageSelected
import app.photosearch.PickImage
import app.photosearch.SearchErrorState
import app.photosearch.SearchResultsState
import app.photosearch.SearchUiState
import app.qa.UiStateHolder
import app.qa.LoadedState
import app.util.DebugLog
import com.sylerel.medical.app.data.models.Detail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.Pair

/**
 * One collector serves several flows, and type decides the casts: 0 Detail on DetailActivity2, 1
 * Pair on DetailFragment2, 2 List on UiStateHolder, 3 SearchUiState on DismissableDialogFragment,
 * any other UnzipStatus on MainScreenViewModel. A mismatched type and target throws
 * ClassCastException.
 */
class StateCollector(private val target: Any, private val type: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                val v = value as Detail
                val t = target as DetailActivity2

                // Ids of zero or below start no preview load.
                if (v.id > 0) {
                    // The block is suspended whenever the activity is not resumed.
                    t.lifecycleScope.launchWhenResumed {
                        DetailPreviewLoader(t, v)()
                    }
                }
            }
            1 -> {
                // Generic types are erased, so this cast only checks for a Pair; a wrong element
                // type fails later, where it is used.
                val (detail, screenData) = value as Pair<Detail, List<ModelClass>>

                val t = target as DetailFragment2

                t.lifecycleScope.launchWhenResumed {
                    DetailPreparationLauncher(detail, t, screenData)()
                }
            }
            2 -> {
                // Unchecked cast; only the List itself is verified here.
                val v = value as List<Model>

                val ct = target as UiStateHolder
                ct.uiState.value = LoadedState(v)
            }
            3 -> {
                val v = value as SearchUiState

                val b = target as DismissableDialogFragment
                when (v) {
                    is Idle -> b.hideResults()
                    is PickImage -> {
                        b.hideResults()
                        // Opens the content picker limited to image MIME types.
                        b.pickImageLauncher.launch("image/*")
                    }
                    is CaptureRequest -> {
                        b.hideResults()
                        // With the permission granted, the photo is taken on the IO dispatcher;
                        // otherwise the permission is requested whether or not a rationale should
                        // be shown.
                        if (ContextCompat.checkSelfPermission(b.requireContext(), android.Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED) {
                            // Permission granted, you can use the camera
                            b.lifecycleScope.launch (Dispatchers.IO){
                                b.takePhoto()
                            }
                        } else {
                            // Permission not granted, request it
                            if (b.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                                b.cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                            } else {
                                // Request the CAMERA permission
                                b.cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                            }
                        }
                    }
                    is ImageSelected -> {
                        b.showImage(v.uri)
                        b.searchByImageButton.visibility = View.VISIBLE
                        b.resultLayout.visibility = View.GONE
                        b.progressLayout.visibility = View.GONE
                        b.searchByImageButton.isEnabled = true
                    }
                    is ImagePreviewState -> {
                        // Both source buttons stay disabled while the search runs, so a second
                        // search cannot start.
                        b.progressLayout.visibility = View.VISIBLE
                        b.uploadImageButton.isEnabled = false
                        b.capturePhotoButton.isEnabled = false
                        b.searchByImageButton.visibility = View.GONE
                        b.resultLayout.visibility = View.GONE
                        b.errorMessage.visibility = View.GONE
                        b.showImage(v.uri)
                    }
                    is SearchResultsState -> {
                        b.uploadImageButton.isEnabled = true
                        b.capturePhotoButton.isEnabled = true
                        b.searchByImageButton.visibility = View.GONE
                        b.progressLayout.visibility = View.GONE
                        b.errorMessage.visibility = View.GONE
                        b.showImage(v.uri)
                        b.resultLayout.visibility = View.VISIBLE
                        // The titles are replaced as a whole and the full list is redrawn.
                        b.resultsAdapter.titles.clear()
                        b.resultsAdapter.titles.addAll(v.titles)
                        b.resultsAdapter.notifyDataSetChanged()
                    }
                    is SearchErrorState -> {
                        b.uploadImageButton.isEnabled = true
                        b.capturePhotoButton.isEnabled = true
                        // Searching again is allowed only when an image uri is still present after
                        // the error.
                        b.searchByImageButton.isEnabled = v.uri != null
                        b.showImage(v.uri)
                        b.errorMessage.text = v.message
                        b.errorMessage.visibility = View.VISIBLE
                        b.resultLayout.visibility = View.GONE
                        b.progressLayout.visibility = View.GONE
                    }
                }
            }
            else -> {
                val v = value as UnzipStatus

                // An error takes priority over finished, and finished takes priority over
                // progress.
                if (v.errorMessage.isNotEmpty()) {
                    val b = target as MainScreenViewModel
                    DebugLog.isLoggable(3)
                    val state = b.searchState

                    // update changes only action and keeps the other fields.
                    state.update { current ->
                        current.copy(
                            action = DownloadFeatureError(v.errorMessage)
                        )
                    }
                } else if (v.finished) {
                    val b = target as MainScreenViewModel
                    DebugLog.isLoggable(3)
                    val state = b.searchState
                    state.update { current ->
                        current.copy(
                            action = DownloadDone
                        )
                    }
                } else {
                    val b = target as MainScreenViewModel
                    DebugLog.isLoggable(3)
                    val state = b.searchState
                    // Progress is doneBytes divided by totalBytes, so 250 of 1000 gives 0.25. A
                    // zero or negative total reports 0 and avoids a division by zero.
                    state.update { current ->
                        current.copy(
                            action = DownloadProgress(
                                if (v.totalBytes <= 0L)
                                    0f
                                else
                                    v.doneBytes.toFloat() / v.totalBytes.toFloat()
                            )
                        )
                    }
                }
            }
        }
    }
}
