/*
 * Screen where the user types or dictates a medical question, sends it through
 * AddQuestionViewModel and sees the answer with its citations, an error, or a limit notice. User
 * actions (send, rewarded send, microphone, sample questions, retry, share, thumbs) feed the view
 * model, and the view model's state flow drives MotionLayout transitions and view contents. The
 * current question lives in viewModel.data and is read by share, retry, feedback and the
 * submitted-question label. binding is non-null only from onCreateView to onDestroyView, and
 * nearly every method dereferences it with !!. While resumed, the fragment also receives two
 * sticky events: one shows an ad, the other opens a detail screen.
 */
package com.sylerel.medical.app.ui.features.qa_service.ui

import links.AboutLinks
import app.billing.CallbackAdapter
import app.dialog.awaitTransitionEnd
import app.qa.CitationsAdapter
import app.qa.QAViewModelFactoryProducer
import app.qa.FeedbackDialogFragment
import app.qa.launchAdsOnMain
import qa.AddQuestionViewModel
import qa.citation.ErrorResult
import qa.citation.FeedbackResult
import app.qa.SuggestionClickListener
import databinding.FragmentAddQuestionBinding
import logging.DebugLog
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.appodeal.ads.utils.reflection.AppAccess
import com.google.android.material.button.MaterialButton
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.events.EventLaunchDetailByEntityId
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.LanguageUtils

class QAFragmentAddQuestion : Fragment() {
    /**
     * Created lazily on first access through the given factory producer and scoped to this
     * fragment, so the view model and its data survive view recreation.
     */
    val viewModel: AddQuestionViewModel by viewModels(factoryProducer = QAViewModelFactoryProducer(this))

    /**
     * Set in onCreateView and cleared in onDestroyView; any binding!! outside that window throws
     * NullPointerException.
     */
    var binding: FragmentAddQuestionBinding? = null

    /**
     * Assigned in onCreateView, which runs before onViewCreated attaches it to the list, so the
     * lateinit is always set by then.
     */
    lateinit var citationsAdapter: CitationsAdapter

    lateinit var resultLauncher: ActivityResultLauncher<Intent>

    /**
     * Registering in the constructor meets the rule that result launchers exist before the
     * fragment is created. The speech result fills the question field.
     */
    init {
        // Register the result launcher
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CallbackAdapter(this, 6),
        )
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Not attached to the container; the fragment framework adds the returned root itself. The
        // root must be a MotionLayout because it is cast as one below.
        val view = inflater.inflate(R.layout.qa_add_question, container, false)

        // Every view of the layout is required; a missing one fails with its resource name
        fun <T : View> findRequiredView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        val citationsDescription = findRequiredView<TextView>(R.id.citationsDescription)
        val errorsMessage = findRequiredView<TextView>(R.id.errors_message)
        val examplesQuestionList = findRequiredView<LinearLayout>(R.id.examplesQuestionList)
        val microphoneButton = findRequiredView<Button>(R.id.microphoneButton)
        val motionLayout = view as MotionLayout
        // The returned view is discarded; the lookup only makes inflation fail if this view is
        // missing from the layout. The same holds for the other unassigned lookups.
        findRequiredView<LinearLayout>(R.id.progress_layout)
        findRequiredView<TextView>(R.id.promptText)
        val questionInput = findRequiredView<EditText>(R.id.questionInput)
        val questionParams = findRequiredView<ScrollView>(R.id.question_params)
        findRequiredView<TextView>(R.id.question_samples_label)
        findRequiredView<TextView>(R.id.question_samples_question1)
        findRequiredView<TextView>(R.id.question_samples_question2)
        findRequiredView<TextView>(R.id.question_samples_question3)
        findRequiredView<TextView>(R.id.question_samples_question4)
        findRequiredView<TextView>(R.id.question_samples_question5)
        val result = findRequiredView<TextView>(R.id.result)
        findRequiredView<LinearLayout>(R.id.resultScrollContainer)
        val retryButton = findRequiredView<MaterialButton>(R.id.retry_button)
        val rewardedOk = findRequiredView<MaterialButton>(R.id.rewarded_ok)
        val searchResultsList = findRequiredView<RecyclerView>(R.id.search_results_list)
        val sendButton = findRequiredView<Button>(R.id.sendButton)
        val shareButton = findRequiredView<Button>(R.id.share_button)
        val submittedQuestion = findRequiredView<TextView>(R.id.submittedQuestion)
        val thumbDown = findRequiredView<MaterialButton>(R.id.thumb_down)
        val thumbUp = findRequiredView<MaterialButton>(R.id.thumb_up)

        // Arguments are positional, so their order must match the binding's constructor; the root
        // MotionLayout appears twice, as the root and as the motionLayout field.
        binding = FragmentAddQuestionBinding(
            motionLayout,
            citationsDescription,
            errorsMessage,
            examplesQuestionList,
            microphoneButton,
            motionLayout,
            questionInput,
            questionParams,
            result,
            retryButton,
            rewardedOk,
            searchResultsList,
            sendButton,
            shareButton,
            submittedQuestion,
            thumbDown,
            thumbUp,
        )
        // The listeners below capture b, so they keep this view's binding. The retry listener
        // instead reads binding!! when clicked.
        val b = binding!!

        b.questionInput.onFocusChangeListener =
            View.OnFocusChangeListener { focusedView, hasFocus ->
                if (hasFocus) {
                    // Focusing the input animates from whatever state is shown to
                    // focus_on_edit_text over 400 ms; losing focus does nothing.
                    b.motionLayout.setTransition(
                        b.motionLayout.currentState,
                        R.id.focus_on_edit_text
                    )
                    b.motionLayout.setTransitionDuration(400)
                    b.motionLayout.transitionToEnd()
                }
            }

        // Normal send; the false flag means the rewarded button was not the trigger.
        b.sendButton.setOnClickListener { v: View? ->
            sendQuestion(false)
        }
        b.thumbUp.setOnClickListener { sendFeedback(true) }
        b.thumbDown.setOnClickListener { sendFeedback(false) }


        // Only the question text is shared, not the answer; with no current data the click does
        // nothing.
        b.shareButton.setOnClickListener { v: View? ->
            val item = viewModel.data
            if (item != null) {
                val type = "text/plain"
                val subject = "Subject"
                val text = item.question.question

                val intent = Intent(Intent.ACTION_SEND)
                intent.setType(type)
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.putExtra(Intent.EXTRA_TEXT, text)

                startActivity(Intent.createChooser(intent, "Share via"))
            }
        }

        // ADAPTER
        citationsAdapter = CitationsAdapter(ArrayList())

        b.retryButton.setOnClickListener {
            // Retry needs a current question; requireNotNull throws IllegalArgumentException when
            // data is null.
            requireNotNull(viewModel.data)
            viewModel.data = null
            binding!!.questionInput.setText("")
            // Re-enables the two buttons that sendQuestion disabled, so a new question can be
            // entered.
            binding!!.sendButton.isEnabled = true
            binding!!.microphoneButton.isEnabled = true
            binding!!.motionLayout.transitionToState(R.id.start)
        }

        // With ads disabled the rewarded button gets no listener, so tapping it does nothing.
        if (!PreferencesHelper.isAdsDisabled(AppAccess.context())) {
            b.rewardedOk.setOnClickListener {
                sendQuestion(true)
            }
        }


        // The free-form speech recognizer result comes back through resultLauncher, registered in
        // init.
        b.microphoneButton.setOnClickListener { v: View? ->
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.question_answer_voice_prompt))

            // Start the activity with the result launcher
            resultLauncher.launch(intent)
        }

        val questionList = b.examplesQuestionList
        val childCount = questionList.childCount
        // Every direct child must be a TextView, or the cast throws. i is the child's position
        // counting non-clickable children too, so if child 0 were not clickable, the first
        // clickable child would get index 1.
        for (i in 0..<childCount) {
            val element = questionList.getChildAt(i) as TextView
            if (element.isClickable) {
                element.setOnClickListener(
                    SuggestionClickListener(
                        b,
                        i,
                        this@QAFragmentAddQuestion
                    )
                )
            }
        }
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy; the view model keeps its data for
        // the next view.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The subscription runs from resume to stop, so sticky events posted while the fragment is
        // not subscribed are delivered here on the next resume.
        AboutLinks.getInstance().register(this)
    }

    override fun onStop() {
        super.onStop()
        AboutLinks.getInstance().unregister(this)
    }

    /**
     * BACKGROUND mode may deliver off the main thread. lifecycleScope runs the body on the main
     * dispatcher once the fragment is started, and the body waits for any running transition so
     * the ad is not launched mid-animation.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    fun eventEventLaunchAds(event: EventLaunchAds) {
        DebugLog.isLoggable(Log.DEBUG)
        // Removing the sticky copy makes this event handled once rather than redelivered on every
        // later register.
        AboutLinks.getInstance().removeStickyEvent(EventLaunchAds::class.java)


        lifecycleScope.launchWhenStarted {
            binding!!.motionLayout.awaitTransitionEnd()
            launchAdsOnMain(this@QAFragmentAddQuestion, event)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    fun eventEventLaunchDetailByEntityId(event: EventLaunchDetailByEntityId) {
        DebugLog.isLoggable(Log.DEBUG)
        // Cleared first for the same reason as the ad event. The entity id is passed under
        // "item_id" to DetailActivity.
        AboutLinks.getInstance().removeStickyEvent(EventLaunchDetailByEntityId::class.java)

        val intent = Intent(requireContext(), DetailActivity::class.java)
        intent.putExtra("item_id", event.entityId)
        startActivity(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        // Attaches the adapter created in onCreateView; showResults later swaps its contents.
        b.searchResultsList.layoutManager = LinearLayoutManager(requireContext())
        b.searchResultsList.adapter = citationsAdapter

        // The job lives in the view's lifecycle scope and ends when the view is destroyed.
        // Collection follows the fragment's STARTED state, restarting each time the fragment
        // starts again.
        this.viewLifecycleOwner.lifecycleScope.launch {
            this@QAFragmentAddQuestion.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each element destructures into a state and a text. The text is the answer for
                // SUCCESS and the message for ERROR, and requireNotNull throws if it is missing.
                viewModel.stateFlow.collect { (state, data) ->
                    when (state) {
                        AddQuestionViewModel.QAState.IDLE -> {} // don't show anything
                        AddQuestionViewModel.QAState.PROGRESS -> showProgress()
                        AddQuestionViewModel.QAState.SUCCESS -> showResults(
                            requireNotNull(data),
                            requireNotNull(viewModel.getCitationsResultsList())
                        )

                        AddQuestionViewModel.QAState.END_USER_FREE -> showEndUserFree()
                        // An ERROR with an empty errors list is shown as the rewarded-ad error
                        // state, and a non-empty list picks the plain error state.
                        AddQuestionViewModel.QAState.ERROR -> showError(
                            requireNotNull(data),
                            requireNotNull(viewModel.getErrorsResultsList()).isEmpty()
                        )
                    }
                }
            }
        }


    }

    /**
     * Each show method waits for the running transition first, so currentState is a settled state
     * when the next transition is built from it.
     */
    private suspend fun showProgress() {
        DebugLog.isLoggable(Log.DEBUG)
        val b = binding!!
        b.motionLayout.awaitTransitionEnd()
        showSubmittedQuestion()
        b.motionLayout.setTransition(
            (b.motionLayout.getCurrentState()),
            R.id.progress_state
        )
        b.motionLayout.transitionToEnd()
    }

    private suspend fun showEndUserFree() {
        if (DebugLog.isLoggable(Log.DEBUG)) binding!!.motionLayout.currentState
        val b = binding!!
        b.motionLayout.awaitTransitionEnd()
        showSubmittedQuestion()
        b.motionLayout.setTransition(
            (b.motionLayout.currentState),
            R.id.endUserFree
        )
        b.motionLayout.transitionToEnd()
    }

    private suspend fun showResults(text: String, citations: ArrayList<Title>) {
        if (DebugLog.isLoggable(Log.DEBUG)) binding!!.motionLayout.currentState
        val b = binding!!
        DebugLog.isLoggable(Log.DEBUG)
        b.motionLayout.awaitTransitionEnd()
        showSubmittedQuestion()
        b.result.text = text
        // Both views hide together. For example, an answer with zero citations shows only the
        // text, while three citations show the description and a three-row list.
        b.citationsDescription.visibility =
            if (citations.isEmpty()) View.GONE else View.VISIBLE
        b.searchResultsList.visibility =
            if (citations.isEmpty()) View.GONE else View.VISIBLE
        // Replaces the adapter's list in place and rebinds every row.
        citationsAdapter.titles.clear()
        citationsAdapter.titles.addAll(citations)
        citationsAdapter.notifyDataSetChanged()
        b.motionLayout.setTransition(
            (b.motionLayout.getCurrentState()),
            R.id.success
        )
        b.motionLayout.transitionToEnd()
    }

    private suspend fun showError(errorText: String, isRewardedAdError: Boolean) {
        DebugLog.isLoggable(Log.DEBUG)

        val b = binding!!
        b.motionLayout.awaitTransitionEnd()
        showSubmittedQuestion()
        b.errorsMessage.text = errorText
        if (isRewardedAdError) {
            b.motionLayout.setTransition(
                (b.motionLayout.getCurrentState()), R.id.error_reward_ads
            )
        } else {
            b.motionLayout.setTransition(
                (b.motionLayout.getCurrentState()), R.id.error
            )
        }
        b.motionLayout.transitionToEnd()
    }

    /**
     * Sends the typed question; an empty one is refused with the request's message. Premium users
     * send it at once; anyone else first watches a rewarded ad ([isRewardedAds]: the rewarded
     * button asked).
     */
    private fun sendQuestion(isRewardedAds: Boolean) {
        DebugLog.isLoggable(Log.DEBUG)
        val request = QARequest(
            binding!!.questionInput.text.toString(),
            LanguageUtils.getLanguageCode(StaticData.lang),
        )
        val validationErrorMessage = request.validateInfo()
        if (validationErrorMessage != null) {
            AppAccess.showToast(this, validationErrorMessage)
            return
        }
        // Both inputs stay disabled until retry re-enables them, including after an ad failure.
        binding!!.sendButton.isEnabled = false
        binding!!.microphoneButton.isEnabled = false
        viewModel.build(request)
        // Runs in the fragment's lifecycleScope, so it is cancelled if the fragment is destroyed
        // while the ad is pending.
        lifecycleScope.launch {
            // Example: with ads enabled, a plain send still yields rewarded = true and shows the
            // ad; with ads disabled, a plain send yields false and skips it.
            val rewarded = isRewardedAds || !PreferencesHelper.isAdsDisabled(AppAccess.context())
            if (rewarded) {
                val status = AdsManager.adsManagerInstance.showRewardedAds(
                    requireActivity(),
                    AdsManager.Companion.Place.QuestionAnswer
                )
                // Any status other than Success reports the failure to the view model and returns,
                // so submitQuestion is never called.
                if (status !is RewardedAdsHelper.RewardStatus.Success) {
                    viewModel.rewardedAdFailed(getString(R.string.question_answer_rewarded_ads_not_loaded))
                    return@launch
                }
            }
            // This is launched in the view model's scope, so the request outlives the fragment's
            // view.
            viewModel.viewModelScope.launch {
                viewModel.submitQuestion(rewarded)
            }
        }
    }

    /** Opens the feedback dialog for the shown answer; its OK sends the feedback with the answer's task. */
    private fun sendFeedback(thumbsUp: Boolean) {
        // Without a shown answer's task id the click does nothing.
        val taskId = viewModel.data?.question?.taskId ?: return
        // call the FeedbackDialogFragment
        val dialog = FeedbackDialogFragment()
        val args = Bundle()
        args.putString("taskId", taskId)
        args.putBoolean(
            "thumbsUp",
            thumbsUp
        )
        dialog.setArguments(args)
        // The callback lives only on this dialog instance. When the dialog confirms, the request
        // is sent from the fragment's scope and the outcome shown as a toast.
        dialog.onSuccessCallback = { request: FeedbackRequest ->
            lifecycleScope.launch {
                // Only these two result types give a toast; any other result shows nothing.
                when (val state = viewModel.sendFeedback(request)) {
                    is FeedbackResult -> AppAccess.showToast(this@QAFragmentAddQuestion, getString(R.string.question_answer_feedback_sent))
                    is ErrorResult -> AppAccess.showToast(this@QAFragmentAddQuestion, state.message)
                }
            }
        }
        dialog.show(parentFragmentManager, "FeedbackDialog")
    }

    private fun showSubmittedQuestion() {
        val data = viewModel.data
        // With no data the label keeps its previous text.
        if (data != null) {
            binding!!.submittedQuestion.text = data.question.question
        }
    }
}
