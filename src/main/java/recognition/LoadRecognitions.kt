/*
 * Drives the recognitions list screen from the view model's flow. The progress bar shows until the
 * first list arrives. Each list then replaces the adapter's items. An empty list, or a failure of
 * the flow, shows the error layout instead.
 */
package recognition

import androidx.core.view.isVisible
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.list_recognitions.ListFragment
import kotlinx.coroutines.CancellationException

/** Shows the view model's recognitions as they change; the empty list and errors show a text. */
suspend fun ListFragment.loadRecognitions() {
    binding?.progressBar?.isVisible = true
    try {
        // collect suspends until the flow ends or the calling coroutine is cancelled. An emission
        // that arrives after the view's binding is gone is skipped.
        viewModel.recognitions.collect { list ->
            val binding = binding ?: return@collect
            binding.progressBar.isVisible = false
            adapter?.items = list
            binding.layoutError.isVisible = list.isEmpty()
            binding.textViewError.setText(R.string.ir_list_empty)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of showing an error.
        throw e
    } catch (e: Exception) {
        binding?.run {
            progressBar.isVisible = false
            layoutError.isVisible = true
            textViewError.text = e.message ?: getString(R.string.search_by_image_v2_unknown_error)
        }
    }
}
