/*
 * Shows the asked questions in a RecyclerView through QAListAdapter, a ListAdapter that diffs rows
 * by question id. The fragment builds the adapter with two QAActionHandler callbacks, one for a
 * row tap and one for delete. LifecycleStateObserver is launched in the view's scope to drive the
 * list. Binding and adapter exist only between onCreateView and onDestroyView.
 */
package com.sylerel.medical.app.ui.features.qa_service.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.qa.QAViewModelFactoryProducer
import app.qa.LifecycleStateObserver
import app.qa.QAActionHandler
import app.qa.QAListViewModel
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.launch
import qa.citation.QAWithCitation

/** The asked questions: a tap opens one, its Delete button deletes it after asking. */
class QAListFragment : Fragment() {
    /**
     * Held as the Lazy itself, so it is read through viewModel.value.
     */
    val viewModel: Lazy<QAListViewModel> = viewModels(factoryProducer = QAViewModelFactoryProducer(this))
    var binding: Binding? = null
    var adapter: QAListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qa_list_fragment, container, false)
        binding = Binding(view)
        // Argument order matters: the handler built with 0 becomes open, used for row taps, and
        // the one built with 1 becomes delete, used for the Delete button.
        adapter = QAListAdapter(QAActionHandler(this, 0), QAActionHandler(this, 1))
        binding!!.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs in viewLifecycleOwner's scope, so the observer stops when this view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { LifecycleStateObserver(this@QAListFragment).observe() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Both are built again in the next onCreateView, so nothing from the destroyed view is
        // kept.
        adapter = null
    }

    /** The views of layout qa_list_fragment. */
    class Binding(view: View) {
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        val errorContainer: View = view.findViewById(R.id.errorContainer)
        val errorText: TextView = view.findViewById(R.id.errorText)
        val loadingContainer: View = view.findViewById(R.id.loadingContainer)
    }
}

/** The rows of the question list: the question and the start of its answer. */
class QAListAdapter(
    private val open: (QAWithCitation) -> Unit,
    private val delete: (QAWithCitation) -> Unit,
) : ListAdapter<QAWithCitation, QAListAdapter.Holder>(Diff) {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.findViewById(R.id.questionText)
        val answer: TextView = view.findViewById(R.id.answerText)
        val deleteButton: Button = view.findViewById(R.id.deleteButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.qa_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val qa = getItem(position)
        holder.question.text = qa.question.question
        holder.answer.text = qa.question.answer
        // Holders are reused, so both listeners are set on every bind. Each lambda captures this
        // position's qa and replaces the one left from the row shown before.
        holder.itemView.setOnClickListener { open(qa) }
        holder.deleteButton.setOnClickListener { delete(qa) }
    }

    private object Diff : DiffUtil.ItemCallback<QAWithCitation>() {
        /**
         * For example, old ids [1, 2] and new ids [2] give one removal for id 1. The row for id 2
         * is kept and is rebound only if areContentsTheSame is false.
         */
        override fun areItemsTheSame(oldItem: QAWithCitation, newItem: QAWithCitation) = oldItem.question.id == newItem.question.id
        /**
         * Compares with equals, so any difference that equals detects rebinds the row.
         */
        override fun areContentsTheSame(oldItem: QAWithCitation, newItem: QAWithCitation) = oldItem == newItem
    }
}
