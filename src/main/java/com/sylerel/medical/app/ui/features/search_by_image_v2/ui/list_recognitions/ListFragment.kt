/*
 * Shows saved image recognitions in a staggered grid and opens a recognition's results when an
 * item is tapped. onCreateView inflates the layout and builds the binding by hand. onViewCreated
 * creates the adapter, sizes the grid columns from the screen width and starts loadRecognitions in
 * the view's lifecycle scope. onDestroyView drops the adapter and binding again, so both are only
 * usable between onCreateView and onDestroyView. Both onViewCreated and onDestroyView assert the
 * binding with !!, so they rely on onCreateView having returned normally.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.ui.list_recognitions

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import app.imagerecognition.ImageResultDirections
import app.imagesearch.BaseFragment
import binding.ListFragmentBinding
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.launch
import recognition.RecognitionListViewModel
import recognition.RecognitionsAdapter
import recognition.loadRecognitions

class ListFragment : BaseFragment() {

    /**
     * Set in onCreateView only once every required child view was found, and cleared in
     * onDestroyView, so it is null whenever the fragment has no view.
     */
    var binding: ListFragmentBinding ?= null

    val viewModel: RecognitionListViewModel by viewModels<RecognitionListViewModel>()

    var adapter: RecognitionsAdapter ?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container, not this method.
        val view = inflater.inflate(R.layout.ir_list_recognition, container, false)
        // Id of the first child view that could not be found
        var missingId = R.id.layoutError
        // Each lookup first records its id in missingId, so when any lookup returns null the
        // exception below names exactly the view that failed; the binding is built only when all
        // four views exist.
        val layoutError = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layoutError)
        if (layoutError != null) {
            missingId = R.id.progressBar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
            if (progressBar != null) {
                missingId = R.id.recyclerView
                val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
                if (recyclerView != null) {
                    missingId = R.id.textViewError
                    val textViewError = ViewBindings.findChildViewById<TextView>(view, R.id.textViewError)
                    if (textViewError != null) {
                        // The cast requires the layout's root to be a FrameLayout and throws
                        // ClassCastException otherwise.
                        val root = view as FrameLayout
                        binding = ListFragmentBinding(root, layoutError, progressBar, recyclerView, textViewError)
                        return root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter from the RecyclerView and dropping the reference lets the old view
        // and adapter be released while the fragment object itself may stay alive.
        with(binding!!) {
            recyclerView.adapter = null
            adapter = null
        }
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Initialize adapter with click listeners
        adapter = RecognitionsAdapter(
            onItemClicked = { position -> onItemClicked(position) },
            onItemLongClicked = { position -> onItemLongClicked(position) }
        )
        
        // Calculate span count based on screen width
        val metrics: DisplayMetrics = resources.displayMetrics
        // Columns are the screen width divided by ICON_SIZE in pixels, truncated: 1080 px at
        // density 2.75 gives 1080 / 825 = 1.3, so 1 column; 2560 px at density 2.0 gives 2560 /
        // 600 = 4.27, so 4 columns. The minimum of 1 covers screens narrower than one column.
        val spanCount = ((metrics.widthPixels / (ICON_SIZE * metrics.density)).toInt())
            .coerceAtLeast(1)
        
        with (binding!!) {
            recyclerView.layoutManager = StaggeredGridLayoutManager(
                spanCount, StaggeredGridLayoutManager.VERTICAL
            )
            recyclerView.adapter = adapter
        }
        
        // Tied to the view lifecycle, so the loading coroutine is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            loadRecognitions()
        }
    }

    /** Reopens the recognition's results. */
    private fun onItemClicked(position: Int) {
        // A null adapter, or a position that no longer maps to an item (such as -1 or an index
        // past a shrunk list), is ignored silently.
        val item = adapter?.items?.getOrNull(position) ?: return
        // The recognition's id is the navigation argument for the results destination.
        NavHostFragment.findNavController(this).navigate(ImageResultDirections(item.recognition.id))
    }

    private fun onItemLongClicked(position: Int) {
        // Do nothing
    }

    companion object {
        private const val ICON_SIZE = 300 // Column width in dp
    }
}
