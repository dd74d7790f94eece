/*
 * Runs one DetailFragment action chosen by the kind fixed at construction, so one class can serve
 * several callbacks: camera capture behind a permission check, gallery pick, opening a result,
 * feedback, share, reset, starting analysis and sending a feedback report. The argument is ignored
 * except by kind 2, which needs an EntityClassificationUi, and by any kind outside 0 to 8, which
 * needs a FeedbackRequest; any other type fails with ClassCastException. Camera and share work is
 * launched on Dispatchers.IO under the fragment's exceptionHandler.
 */
package app.imagesearch

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.dalridex.EntityClassificationUi
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DetailClickHandler(
    private val fragment: DetailFragment,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override operator fun invoke(it: Any?) {
        when (kind) {
            0 -> {
                // A result of 0 is PERMISSION_GRANTED, and only then is the capture started;
                // otherwise the permission is requested through cameraPermissionLauncher and no
                // photo is taken on this click.
                if (ContextCompat.checkSelfPermission(
                        fragment.requireContext(),
                        "android.permission.CAMERA"
                    ) == 0
                ) {
                    // Uses the fragment's lifecycleScope rather than the view's, so the launch is
                    // tied to the fragment's lifetime and not to its view.
                    fragment.lifecycleScope.launch(context = Dispatchers.IO + fragment.exceptionHandler) {
                        TakePhotoCoroutine(fragment).run()
                    }
                } else {
                    val shouldShowRequestPermissionRationale = fragment.shouldShowRequestPermissionRationale("android.permission.CAMERA")
                    val launcher = fragment.cameraPermissionLauncher
                    if (shouldShowRequestPermissionRationale) {
                        launcher.launch("android.permission.CAMERA")
                    } else {
                        launcher.launch("android.permission.CAMERA")
                    }
                }
            }

            1 -> {
                fragment.pickImageLauncher.launch("image/*")
            }

            2 -> {
                val item = it as EntityClassificationUi
                // Scoped to the view lifecycle, so navigation is cancelled if the view is
                // destroyed before it finishes.
                fragment.viewLifecycleOwner.lifecycleScope.launch(fragment.exceptionHandler) {
                    DetailNavigationCoroutine(item, fragment).run()
                }
            }

            3 -> {
                // Kinds 3 and 4 differ only in the flag handed to handleFeedback.
                DetailFragment.handleFeedback(fragment, true)
            }

            4 -> {
                DetailFragment.handleFeedback(fragment, false)
            }

            5 -> {
                // Cancelling the previous job first keeps at most one share preparation running on
                // repeated taps; the new job is stored so the next tap can cancel it.
                fragment.job?.cancel()
                fragment.job = fragment.lifecycleScope.launch(context = Dispatchers.IO + fragment.exceptionHandler) {
                    PrepareShareIntentLambda(fragment).run()
                }
            }

            6 -> {
                fragment.viewModel.onEvent(event = ResetEvent)
            }

            7 -> {
                // Kinds 7 and 8 both start analysis.
                DetailFragment.startAnalysis(fragment)
            }

            8 -> {
                DetailFragment.startAnalysis(fragment)
            }

            else -> {
                // Any kind outside 0 to 8 lands here; the reason fields are copied out and the
                // send runs in viewModelScope, so it continues after the fragment's view is gone.
                val feedback = it as FeedbackRequest
                val viewModel = fragment.viewModel
                val reportReason = feedback.reportReason
                val otherReasonDetails = feedback.otherReasonDetails
                viewModel.viewModelScope.launch {
                    SendFeedbackCoroutine(viewModel, false, reportReason, otherReasonDetails).run()
                }
            }
        }
    }
}
