/*
 * Fills the detail screen from a QADetailViewModel built by QAViewModelFactoryProducer. Views are
 * looked up once into Binding in onCreateView and dropped in onDestroyView. The collector started
 * in onViewCreated runs only as long as the view. Between onStart and onStop the fragment is
 * registered with AboutLinks, and its two @Subscribe handlers take a citation event first to an ad
 * step and then to DetailActivity.
 */
package com.sylerel.medical.app.ui.features.qa_service.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.qa.CitationsAdapter
import app.qa.CollectOnLifecycleCoroutine
import app.qa.QAViewModelFactoryProducer
import app.qa.QADetailViewModel
import app.qa.SwitchToMainCoroutine
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.events.EventLaunchDetailByEntityId
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import kotlinx.coroutines.launch
import links.AboutLinks
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** One asked question (argument "qaId"): its answer and citations, to share; a citation opens its article. */
class QADetailFragment : Fragment() {
    /**
     * Kept as the Lazy itself rather than a "by" delegate, so the view model is reached through
     * viewModel.value and is built on its first such read.
     */
    val viewModel: Lazy<QADetailViewModel> = viewModels(factoryProducer = QAViewModelFactoryProducer(this))
    /**
     * Read from the arguments on every access: requireArguments throws when there are none, and a
     * bundle without "qaId" gives 0.
     */
    val qaId: Int get() = requireArguments().getInt("qaId")
    var binding: Binding? = null
    lateinit var citationsAdapter: CitationsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qa_detail_fragment, container, false)
        binding = Binding(view)
        // Starts with an empty list, so no citation rows show until the adapter is given some.
        citationsAdapter = CitationsAdapter(ArrayList())
        binding!!.citationsList.layoutManager = LinearLayoutManager(requireContext())
        binding!!.citationsList.adapter = citationsAdapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewLifecycleOwner's scope is cancelled as the view is destroyed, which the view
        // lifecycle reports before onDestroyView clears binding.
        viewLifecycleOwner.lifecycleScope.launch { CollectOnLifecycleCoroutine(this@QADetailFragment).run() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the handlers below are reached only while the
        // fragment is started.
        AboutLinks.getInstance().register(this)
    }

    override fun onStop() {
        super.onStop()
        AboutLinks.getInstance().unregister(this)
    }

    /** A citation was tapped: an interstitial ad may show, then its article opens. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventEventLaunchAds(event: EventLaunchAds) {
        // Runs in the fragment's own lifecycleScope, not the view's, so this work is tied to the
        // fragment rather than to its current view.
        lifecycleScope.launch { SwitchToMainCoroutine(this@QADetailFragment, event).run() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventEventLaunchDetailByEntityId(event: EventLaunchDetailByEntityId) {
        startActivity(Intent(requireContext(), DetailActivity::class.java).putExtra("item_id", event.entityId))
    }

    /** The views of layout qa_detail_fragment. */
    class Binding(view: View) {
        /**
         * Every field is non-null, so an id missing from qa_detail_fragment fails here, when
         * Binding is built, rather than later.
         */
        val contentLayout: View = view.findViewById(R.id.contentLayout)
        val errorLayout: View = view.findViewById(R.id.errorLayout)
        val progressBar: View = view.findViewById(R.id.progressBar)
        val errorText: TextView = view.findViewById(R.id.errorText)
        val questionText: TextView = view.findViewById(R.id.questionText)
        val answerText: TextView = view.findViewById(R.id.answerText)
        val citationsList: RecyclerView = view.findViewById(R.id.citationsList)
        val shareButton: Button = view.findViewById(R.id.shareButton)
    }
}
