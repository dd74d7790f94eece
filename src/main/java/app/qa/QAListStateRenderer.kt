/*
 * Maps each UiState to the visibility of the fragment's list, loading and error views, and feeds
 * successful items to its adapter. Every branch sets all three containers, so nothing from a
 * previous state stays visible.
 */
package app.qa

import android.view.View
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import com.soft24hours.dictionaries.dictionary6.R

class QAListStateRenderer(private val fragment: QAListFragment) : suspend (UiState) -> Unit {
    override suspend fun invoke(state: UiState) {
        when (state) {
            is Loading -> {
                fragment.binding!!.recyclerView.visibility = View.GONE
                fragment.binding!!.errorContainer.visibility = View.GONE
                fragment.binding!!.loadingContainer.visibility = View.VISIBLE
            }
            is ErrorState -> {
                fragment.binding!!.recyclerView.visibility = View.GONE
                fragment.binding!!.loadingContainer.visibility = View.GONE
                fragment.binding!!.errorText.text = state.message
                fragment.binding!!.errorContainer.visibility = View.VISIBLE
            }
            is Success -> {
                fragment.binding!!.loadingContainer.visibility = View.GONE
                fragment.binding!!.errorContainer.visibility = View.GONE
                fragment.binding!!.recyclerView.visibility = View.VISIBLE

                // The adapter is nullable, so a null adapter leaves the list silently unchanged,
                // while each binding!! throws when the binding is null.
                fragment.adapter?.submitList(state.items)

                // An empty list reuses the error area to show a hint
                if (state.items.isEmpty()) {
                    // An empty Success therefore shows both the visible but empty list and this
                    // hint text.
                    fragment.binding!!.errorContainer.visibility = View.VISIBLE
                    fragment.binding!!.errorText.text = fragment.getString(R.string.question_answer_empty_question_list_desc)
                }
            }
        }
    }
}
