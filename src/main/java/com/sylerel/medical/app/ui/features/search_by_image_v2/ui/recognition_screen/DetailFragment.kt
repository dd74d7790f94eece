/*
 * Runs an image-recognition screen: the user takes a photo or picks one from the gallery, the
 * image goes to ImageSearchViewModel as an ImageSelectedEvent, and the screen then follows the
 * view model's uiState by moving a MotionLayout between constraint sets and turning buttons on and
 * off. onCreate passes the navigation task id to the view model, onCreateView builds the binding
 * by looking up each required view, and onViewCreated wires the click handlers and starts one
 * collector for uiState and one for one-off events. The nullable binding is the shared state: it
 * is set in onCreateView and cleared in onDestroyView, so every method that reads it with !! must
 * run only while the view exists. Each show method lets the running transition finish before it
 * changes buttons and starts the next transition.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen

import databinding.DetailFragmentBinding
import clicks.onThrottledClick
import app.dialog.awaitTransitionEnd
import app.imagesearch.AdsDisabledEvent
import app.imagesearch.AnalyzeRequestEvent
import app.imagesearch.BaseFragment
import app.imagesearch.DetailFragmentArgs
import app.imagesearch.ErrorState
import app.imagesearch.ImageAnalyzeState
import app.imagesearch.ImageLoadedState
import app.imagesearch.ImageSearchViewModel
import app.imagesearch.ImageSelectedEvent
import app.imagesearch.RecognitionShowLinkEvent
import app.imagesearch.ShowRewardedAd
import app.imagesearch.ShareBtnEvent
import app.imagesearch.ShowAnalyze
import app.imagesearch.ShowImgIdentify
import app.imagesearch.StartState
import app.dalridex.EntityClassificationUI as RecognitionResultItem
import app.imagesearch.ResultsAdapter
import app.imagesearch.ResultsLoadedState
import app.qa.FeedbackDialogFragment
import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.sylerel.medical.app.ui.common.ViewPagerWithDots
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.DebugLog
import theme.getColorFromAttr

class DetailFragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! in this class depends
     * on that window.
     */
    private var binding: DetailFragmentBinding? = null
    /**
     * Assigned in onViewCreated before the collectors start, because showResults writes
     * adapter.items and would throw on an uninitialized lateinit.
     */
    private lateinit var adapter: ResultsAdapter
    /**
     * The viewModels delegate scopes the view model to this fragment, so it outlives configuration
     * changes and view recreation but not the fragment itself.
     */
    internal val viewModel by viewModels<ImageSearchViewModel>()
    private var job : Job? = null

    /**
     * Used as context for the lifecycleScope launches here. An uncaught failure is logged only
     * when DebugLog allows DEBUG, and otherwise it only ends that coroutine.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        if (DebugLog.isLoggable(Log.DEBUG)) Log.d(javaClass.simpleName, throwable.message, throwable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: DetailFragmentArgs by navArgs()
        val id = args.taskId
        // The id is written even when it is -1, so the view model always holds the id of the
        // current navigation.
        viewModel.recognitionId.update { id }
        // -1 means no task to load
        if (id != -1L) {
            // Launched in viewModelScope, so the load is not cancelled when the fragment's view is
            // destroyed.
            viewModel.viewModelScope.launch { viewModel.loadRecognitionTask(id) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the root must be a MotionLayout because it
        // is cast at the motionLayout step below.
        val view = inflater.inflate(R.layout.ir_recognition_screen, container, false)
        // Holds the id of the view being looked up, reported if it is missing
        var missingId = R.id.analyzeButton
        // Each lookup leaves run on null and falls through to the throw, so missingId names the
        // first absent view. For example, if galleryButton is absent, missingId is
        // R.id.galleryButton when return@run fires. On success the block returns from onCreateView
        // itself.
        run {
            val analyzeButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.analyzeButton) ?: return@run
            missingId = R.id.analyzeProgress
            // Lookups whose result is discarded only check that the view exists; they do not feed
            // the binding.
            ViewBindings.findChildViewById<LinearProgressIndicator>(view, R.id.analyzeProgress) ?: return@run
            missingId = R.id.errorDescription
            val errorDescription = ViewBindings.findChildViewById<TextView>(view, R.id.errorDescription) ?: return@run
            missingId = R.id.galleryButton
            val galleryButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.galleryButton) ?: return@run
            missingId = R.id.guidelineButtonEnd
            ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineButtonEnd) ?: return@run
            missingId = R.id.guidelineButtonStart
            ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineButtonStart) ?: return@run
            missingId = R.id.guidelineEnd
            ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineEnd) ?: return@run
            missingId = R.id.guidelineResultBottom
            ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineResultBottom) ?: return@run
            missingId = R.id.guidelineResultEnd
            ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineResultEnd) ?: return@run
            missingId = R.id.guidelineResultStart
            ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineResultStart) ?: return@run
            missingId = R.id.guidelineStart
            ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineStart) ?: return@run
            missingId = R.id.guidelineTopButtons
            ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineTopButtons) ?: return@run
            missingId = R.id.guidelineTopCardView
            ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineTopCardView) ?: return@run
            missingId = R.id.improvement_suggestion
            val improvementSuggestion = ViewBindings.findChildViewById<TextView>(view, R.id.improvement_suggestion) ?: return@run
            missingId = R.id.mineralPreview
            val mineralPreview = ViewBindings.findChildViewById<ImageView>(view, R.id.mineralPreview) ?: return@run
            missingId = R.id.mineralPreviewContainer
            ViewBindings.findChildViewById<CardView>(view, R.id.mineralPreviewContainer) ?: return@run
            // The root is cast rather than looked up, so a wrong root type fails here with
            // ClassCastException instead of the NullPointerException below.
            val motionLayout = view as MotionLayout
            missingId = R.id.photoButton
            val photoButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.photoButton) ?: return@run
            missingId = R.id.share_and_user_feedback_buttons
            ViewBindings.findChildViewById<LinearLayout>(view, R.id.share_and_user_feedback_buttons) ?: return@run
            missingId = R.id.share_button
            val shareButton = ViewBindings.findChildViewById<Button>(view, R.id.share_button) ?: return@run
            missingId = R.id.share_it
            val shareIt = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.share_it) ?: return@run
            missingId = R.id.thumb_down
            val thumbDown = ViewBindings.findChildViewById<MaterialButton>(view, R.id.thumb_down) ?: return@run
            missingId = R.id.thumb_up
            val thumbUp = ViewBindings.findChildViewById<MaterialButton>(view, R.id.thumb_up) ?: return@run
            missingId = R.id.titleMineral
            ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.titleMineral) ?: return@run
            missingId = R.id.titleRecognition
            ViewBindings.findChildViewById<TextView>(view, R.id.titleRecognition) ?: return@run
            missingId = R.id.viewPagerWithDots
            val viewPagerWithDots = ViewBindings.findChildViewById<ViewPagerWithDots>(view, R.id.viewPagerWithDots) ?: return@run
            // Arguments are positional and must follow the DetailFragmentBinding constructor
            // order; the root MotionLayout is passed both as the root and as the motionLayout
            // field.
            binding = DetailFragmentBinding(
                motionLayout, analyzeButton, errorDescription, galleryButton, improvementSuggestion,
                mineralPreview, motionLayout, photoButton, shareButton, shareIt, thumbDown, thumbUp,
                viewPagerWithDots
            )
            return binding!!.root
        }
        // Reached only when some lookup returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, for example on the back stack, so dropping the
        // binding keeps the old views from being held.
        binding = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All buttons use onThrottledClick so repeated taps are filtered; the share button below
        // uses 3000 instead of 1000.
        binding!!.photoButton.onThrottledClick(1000) { onPhotoClick() }
        binding!!.galleryButton.onThrottledClick(1000) { onGalleryClick() }
        // Tapping a result page forwards that item through dalriDexShowLink as a
        // RecognitionShowLinkEvent.
        adapter = ResultsAdapter(requireContext()) { item ->
            dalriDexShowLink(item)
        }
        binding!!.viewPagerWithDots.setAdapter(adapter)
        // Both vote buttons go through handleFeedback, which disables both so only one vote is
        // sent.
        binding!!.thumbUp.onThrottledClick(1000) { handleFeedback(thumbsUp = true) }
        binding!!.thumbDown.onThrottledClick(1000) { handleFeedback(thumbsUp = false) }
        binding!!.shareButton.onThrottledClick(3000)
        { viewModel.onEvent(ShareBtnEvent) }

        DebugLog.isLoggable(Log.DEBUG)
        // Запускаем сбор состояния
        viewLifecycleOwner.lifecycleScope.launch(
            context = exceptionHandler
        ) { collectUiState() }
        viewLifecycleOwner.lifecycleScope.launch(
            context = exceptionHandler
        ) { collectScreenEvents() }
    }

    /**
     * Registered as a field initializer, during construction, because the Activity Result API
     * requires registration before the fragment is started.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // A granted permission joins the same path as one that was already granted in
            // onPhotoClick.
            requestPhotoUri()
        } else {
            // On denial only a dialog is shown, and the user has to tap the photo button again to
            // retry.
            MaterialAlertDialogBuilder(
                requireContext()
            )
                .setTitle(R.string.search_by_image_v2_dialog_error_title_camera)
                .setMessage(R.string.search_by_image_v2_dialog_error_message)
                .setPositiveButton(R.string.common_ok, null).show()
        }
    }

    private fun onPhotoClick() {
        // Checking first avoids a permission prompt when the camera is already allowed.
        if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            requestPhotoUri()
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun requestPhotoUri() {
        // Runs in a coroutine tied to the view, so it is cancelled if the view goes away before
        // the uri is ready.
        viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
            val uri: Uri? = getCaptureImageUriBase(requireContext())
            if (uri != null) {
                // TakePicture writes the photo to this uri. Its callback receives only a success
                // flag, so it reads the location back from cameraImageUri.
                takePictureLauncher.launch(uri)
            } else {
                // No uri means there is nowhere to store the photo, so the same error dialog as
                // for a denied permission is shown.
                MaterialAlertDialogBuilder(
                    requireContext()
                )
                    .setTitle(R.string.search_by_image_v2_dialog_error_title_camera)
                    .setMessage(R.string.search_by_image_v2_dialog_error_message)
                    .setPositiveButton(R.string.common_ok, null)
                    .show()
            }
        }
    }

    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        val uri = cameraImageUri
        // A cancelled capture gives success false, and without a stored uri there is no image to
        // send, so both checks are needed.
        if (success && uri != null) {
            viewModel.onEvent(ImageSelectedEvent(uri))
        }
    }

    private fun onGalleryClick() {
        // The MIME filter lets GetContent offer any image type.
        pickImageLauncher.launch("image/*")
    }

    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let { viewModel.onEvent(ImageSelectedEvent(it)) }
    }

    private fun dalriDexShowLink(
        item: RecognitionResultItem
    ) {
        viewModel.onEvent(RecognitionShowLinkEvent(item))
    }

    /**
     * The three buttons are disabled first so that a second tap cannot start another request while
     * waiting. Only a later show method turns them back on.
     */
    private fun startAnalysis() {
        val binding = binding!!
        binding.analyzeButton.isEnabled = false
        binding.photoButton.isEnabled = false
        binding.galleryButton.isEnabled = false
        // With ads disabled, only AdsDisabledEvent is sent and no local processing transition
        // starts. The screen then waits for the next uiState.
        if (PreferencesHelper.isAdsDisabled(requireContext())) {
            viewModel.onEvent(AdsDisabledEvent)
        } else {
            viewModel.onEvent(AnalyzeRequestEvent)
            // Started in its own coroutine because showProcessingState suspends until the running
            // transition ends, and the ad below should not wait for that.
            viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
                showProcessingState()
            }
            // The rewarded ad gates the analysis: its reward sends AdsDisabledEvent.
            viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
                // ShowRewardedAd is built with this fragment and then called as a function.
                ShowRewardedAd(this@DetailFragment)()
            }
        }
    }

    private fun handleFeedback(thumbsUp: Boolean) {
        DebugLog.isLoggable(Log.DEBUG)

        // Thumbs up leaves both buttons disabled for good; thumbs down re-enables them only if the
        // dialog is dismissed.
        binding!!.thumbUp.isEnabled = false
        binding!!.thumbDown.isEnabled = false
        if (thumbsUp) {
            // Sent in viewModelScope so the request continues if the view is destroyed in the
            // meantime.
            viewModel.viewModelScope.launch {
                viewModel.sendFeedback(thumbsUp = true, debugSwitchAdapter = null, reason = null)
            }
        } else {
            // A negative vote first asks for a reason through FeedbackDialogFragment and sends
            // nothing until the dialog reports success.
            val dialog = FeedbackDialogFragment()
            val args = Bundle().apply {
                putString("taskId", "") // peredaem taskId
                putBoolean("thumbsUp", false)
            }
            dialog.arguments = args
            // After a successful send the vote buttons stay disabled, as they do after thumbs up.
            dialog.onSuccessCallback =
                { reason ->
                    viewModel.viewModelScope.launch {
                        viewModel.sendFeedback(
                            thumbsUp = false,
                            debugSwitchAdapter = null,
                            reason = reason
                        )
                    }
                }
            // Если диалог закрылся без кнопки успеха (например, через KEYCODE_BACK или свайп)
            dialog.onDismissCallback = {
                binding!!.thumbUp.isEnabled = true
                binding!!.thumbDown.isEnabled = true
            }
            // Shown with the tag "FeedbackDialog" in the fragment manager.
            dialog.show(requireFragmentManager(), "FeedbackDialog")
        }
    }

    private suspend fun collectUiState() {

        // Every new state re-renders, also one of the class on screen (a second photo, a second
        // error). The handler reads uiState.value when it runs, so it shows the newest state.
        // collectLatest cancels a handler still waiting in awaitTransitionEnd once another state
        // arrives.
        viewModel.uiState.map { it::class }
            .collectLatest { stateClass ->

                when (stateClass) {
                    // A state class not listed in this when leaves the screen unchanged.
                    StartState::class -> showStartState()

                    ErrorState::class -> showErrorState(viewModel.uiState.value as ErrorState)

                    ImageLoadedState::class -> showImageLoaded(viewModel.uiState.value as ImageLoadedState)

                    ImageAnalyzeState::class -> showImageProcessing(viewModel.uiState.value as ImageAnalyzeState)

                    ResultsLoadedState::class -> showResults(viewModel.uiState.value as ResultsLoadedState)

                } // when

            }

    }

    private suspend fun collectScreenEvents() {
        // collectLatest cancels a previous handler when a new event arrives, but startAnalysis
        // does not suspend, so it always runs to the end.
        viewModel.events.collectLatest { event ->
            when (event) {

                // ShowAnalyze takes the same path as tapping the analyze button.
                ShowAnalyze -> startAnalysis()

                is ShowImgIdentify -> viewModel.onEvent(ImageSelectedEvent(event.uri))

                else -> {}

            }
        }
    }



    /**
     * Start state: nothing has been chosen yet, so only the photo and gallery buttons are enabled.
     */
    private suspend fun showStartState() {
        DebugLog.isLoggable(Log.DEBUG)
        val binding = binding!!
        val motionLayout = binding.motionLayout
        // Buttons and the transition change only after awaitTransitionEnd returns, so a new
        // transition is not set in the middle of a running one.
        motionLayout.awaitTransitionEnd()
        binding.analyzeButton.isEnabled = false
        binding.photoButton.isEnabled = true
        binding.galleryButton.isEnabled = true
        motionLayout.run {
            // The transition runs from whatever state the layout is in now to the target, so the
            // same call works whichever screen came before.
            setTransition(currentState, R.id.cs_ir_start)
            transitionToEnd()
        }
    }

    private suspend fun showErrorState(state: ErrorState) {
        val binding = binding!!
        if (DebugLog.isLoggable(Log.DEBUG)) state.toString()
        val motionLayout = binding.motionLayout
        motionLayout.awaitTransitionEnd()
        val btn : MaterialButton = binding.analyzeButton
        // retryIdentify picks the button look: true gives a retry label with no icon, false gives
        // the identify label and the ad icon, both tinted with colorPrimary.
        if(state.retryIdentify){
            btn.setText(R.string.search_by_image_v2_button_name_retry)
            btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            btn.onThrottledClick(1000) {
                startAnalysis()
            }

        } else {
            btn.setText(R.string.search_by_image_v2_button_name_identify_object)
            // The colour comes from the theme attribute, so it follows the active theme.
            val primaryColor = getColorFromAttr(androidx.appcompat.R.attr.colorPrimary, btn.context)
            btn.setTextColor(primaryColor)
            ContextCompat.getDrawable(
                requireContext(), R.drawable.ad_label_icon
            )?.let { drawable ->
                DrawableCompat.setTint(drawable, primaryColor)
                btn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
            btn.onThrottledClick(1000) {
                startAnalysis()
            }
        }
        // Every path of the error state enables all three buttons, so the user can retry or choose
        // another image.
        btn.isEnabled = true
        binding.photoButton.isEnabled = true
        binding.galleryButton.isEnabled = true
        binding. errorDescription.text = state.message
        motionLayout.run {
            setTransition(currentState, R.id.cs_ir_error)
            transitionToEnd()
        }
    }

    /**
     * Analyze state: all inputs are locked. When imageUrl is null the preview keeps the image it
     * already shows.
     */
    private suspend fun showImageProcessing(state: ImageAnalyzeState) {
        val binding = binding!!
        if (DebugLog.isLoggable(Log.DEBUG)) state.toString()
        val motionLayout = binding.motionLayout
        motionLayout.awaitTransitionEnd()
        binding.analyzeButton.isEnabled = false
        binding.photoButton.isEnabled = false
        binding.galleryButton.isEnabled = false
        state.dalriDexUI.imageUrl?.let {
            Glide.with(requireActivity()).load(it).into(binding.mineralPreview)
        }
        motionLayout.run {
            setTransition(currentState, R.id.cs_ir_processAnalyze)
            transitionToEnd()
        }
    }

    /**
     * Image loaded: the analyze button becomes active and its icon depends on the ads flag, read
     * each time this state is shown.
     */
    private suspend fun showImageLoaded(state: ImageLoadedState) {
        val binding = binding!!
        if (DebugLog.isLoggable(Log.DEBUG)) state.toString()
        val motionLayout = binding.motionLayout
        motionLayout.awaitTransitionEnd()
        val btn : MaterialButton = binding.analyzeButton
        btn.isEnabled = true
        // The ad icon appears only when ads are enabled, matching startAnalysis, which shows a
        // rewarded ad only in that case.
        val icon = if (PreferencesHelper.isAdsDisabled(requireContext())) {
            null
        } else {
            ContextCompat.getDrawable(
                requireContext(), R.drawable.ad_label_icon
            )
        }
        // Set through MaterialButton.icon, while showErrorState sets compound drawables instead.
        btn.icon = icon

        btn.setText(R.string.search_by_image_v2_button_name_identify_object)
        btn.onThrottledClick(1000) {
            startAnalysis()
        }
        binding.photoButton.isEnabled = true
        binding.galleryButton.isEnabled = true
        binding.mineralPreview.let {
            // Glide.with(requireActivity()) ties the image request to the activity's lifecycle.
            Glide.with(requireActivity()).load(state.imageUri).into(it)
        }
        motionLayout.run {
            setTransition(currentState, R.id.cs_ir_imageLoaded)
            transitionToEnd()
        }
    }

    /**
     * Called from startAnalysis before the view model reports ImageAnalyzeState, so the processing
     * screen appears at once. It uses transitionToState toward the same cs_ir_processAnalyze set
     * that showImageProcessing uses.
     */
    private suspend fun showProcessingState() {
        val binding = binding!!
        DebugLog.isLoggable(Log.DEBUG)
        val motionLayout = binding.motionLayout
        motionLayout.awaitTransitionEnd()
        binding.analyzeButton.isEnabled = false
        binding.photoButton.isEnabled = false
        binding.galleryButton.isEnabled = false
        motionLayout.run {
            setTransition(currentState, R.id.cs_ir_processAnalyze)
            transitionToState(R.id.cs_ir_processAnalyze)
        }
    }

    /**
     * Results state: all three input buttons are disabled while results are shown.
     */
    private suspend fun showResults(state: ResultsLoadedState) {
        val binding = binding!!
        if (DebugLog.isLoggable(Log.DEBUG)) state.toString()
        val motionLayout = binding.motionLayout
        motionLayout.awaitTransitionEnd()
        binding.analyzeButton.isEnabled = false
        binding.photoButton.isEnabled = false
        binding.galleryButton.isEnabled = false
        // The list is replaced whole, and notifyDataSetChanged redraws every page.
        adapter.items = state.dalriDexUI.items
        adapter.notifyDataSetChanged()

        val currentResult = state.dalriDexUI

        // cs_ir_result is used unless a message is shown, which switches it to
        // cs_ir_result_with_info.
        var currentStateId = R.id.cs_ir_result
        binding.improvementSuggestion.let { messageView ->
            val text = currentResult.errorMessage
            // errorMessage wins over infoMessage. For example, errorMessage "" with infoMessage
            // "x" falls to the info branch, is shown in colorPrimary, and selects
            // cs_ir_result_with_info.
            if (!text.isNullOrEmpty() && text.isNotEmpty()) {
                messageView.isVisible = true
                messageView.text = text
                currentStateId = R.id.cs_ir_result_with_info
                val errorColor = getColorFromAttr(androidx.appcompat.R.attr.colorError, messageView.context)
                messageView.setTextColor(errorColor)
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.error_in_circle
                )?.let { drawable ->
                    DrawableCompat.setTint(drawable, errorColor)
                    messageView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
            } else {
                val info = currentResult.infoMessage
                if (!info.isNullOrEmpty() && info.isNotEmpty()) {
                    messageView.isVisible = true
                    messageView.text = info
                    currentStateId = R.id.cs_ir_result_with_info
                    val infoColor = getColorFromAttr(androidx.appcompat.R.attr.colorPrimary, messageView.context)
                    messageView.setTextColor(infoColor)
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.outline_info_i_24
                    )?.let { drawable ->
                        DrawableCompat.setTint(drawable, infoColor)
                        messageView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    }

                } else {
                    // With no message the view is hidden and currentStateId stays cs_ir_result.
                    messageView.isVisible = false
                }
            }
        }

        // A null imageUrl keeps the preview from the earlier state.
        currentResult.imageUrl?.let {
            Glide.with(requireActivity()).load(it)
                .into(binding.mineralPreview)
        }

        binding.let { b ->
            val shareIt = b.shareIt
            val thumbDown = b.thumbDown
            val thumbUp = b.thumbUp
            // With a share link, the share text replaces the vote buttons. Without one, the votes
            // are shown and the share text is hidden. The share button itself is not toggled here.
            if (currentResult.shareLink != null) {
                thumbUp.isGone = true
                thumbDown.isGone = true
                shareIt.isGone = false
            } else {

                thumbUp.isGone = false
                thumbDown.isGone = false
                shareIt.isGone = true

            }
        }


        motionLayout.run {
            // Moves to the constraint set picked above, which depends on whether a message is
            // shown.
            setTransition(currentState, currentStateId)
            transitionToEnd()
        }
    }


}
