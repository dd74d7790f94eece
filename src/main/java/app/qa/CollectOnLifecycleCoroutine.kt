/*
 * Drives the question detail screen: while the fragment's view is started it asks the view model
 * to load the question for qaId and renders each emitted state into the binding. Loading shows
 * only the progress bar, a message state shows only the error text, and a share state fills the
 * question, answer, citation titles and share button before revealing the content.
 */
package app.qa

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.dialog.ActionClickListener
import app.qa.model.DateFormatter
import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CollectOnLifecycleCoroutine(
    private val fragment: QADetailFragment
) {
    /**
     * repeatOnLifecycle restarts the block each time the view reaches STARTED and cancels it on
     * stop, so the load is requested again on every return to the screen.
     */
    val run: suspend () -> Unit = {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val viewModel = fragment.viewModel.value
            val qaId = fragment.qaId
            // Launched in viewModelScope, not in the collecting scope, so the load is not
            // cancelled when collection stops.
            viewModel.viewModelScope.launch { viewModel.loadQA(qaId) }
            // collectLatest drops the handling of a state when a newer one arrives; states other
            // than the three below, such as ErrorState, leave the views unchanged.
            fragment.viewModel.value.state.collectLatest { state ->
                val binding = fragment.binding
                when (state) {
                    is LoadingState -> {
                        binding!!.contentLayout.visibility = View.GONE
                        binding.errorLayout.visibility = View.GONE
                        binding.progressBar.visibility = View.VISIBLE
                    }

                    is MessageState -> {
                        binding!!.contentLayout.visibility = View.GONE
                        binding.progressBar.visibility = View.GONE
                        binding.errorText.text = state.message
                        binding.errorLayout.visibility = View.VISIBLE
                    }

                    is QaShareState -> {
                        binding!!.progressBar.visibility = View.GONE
                        binding.errorLayout.visibility = View.GONE

                        // Форматирование данных
                        val formattedDate = DateFormatter.formatDate(state.data.question.createdAt)
                        // The formatted date is not shown on screen; it only goes to the share
                        // listener.
                        val questionText = state.data.question.question
                        val answerText = state.data.question.answer

                        // Установка данных
                        binding.questionText.text = questionText
                        binding.answerText.text = answerText
                        val citationsAdapter = fragment.citationsAdapter
                        citationsAdapter.titles.clear()
                        citationsAdapter.titles.addAll(state.titles)
                        citationsAdapter.notifyDataSetChanged()

                        binding.shareButton.setOnClickListener(
                            ActionClickListener(state, 2, fragment, formattedDate)
                        )

                        // Показ контента
                        binding.contentLayout.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
