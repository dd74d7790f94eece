/*
 * Connects QAFragmentAddQuestion's view to its view model while the view is at least STARTED. On
 * each entry to STARTED it builds a QAUseCase on the IO dispatcher and hands it to the view model.
 * It then launches two collectors, one rendering content states and one toggling the two feedback
 * buttons, and asks ConsentManager to show its consent form. When the view drops below STARTED the
 * block is cancelled, which stops both collectors. It reruns on the next start, so a new use case
 * is built each time.
 */
package app.qa

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import logging.DebugLog
import auth.TokenManager
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qa.citation.CitationDatabaseHolder
import qa.citation.ErrorResult
import qa.citation.FeedbackResult
import qa.citation.QAUseCase
import qa.citation.UnitEvent

internal class LifecycleLaunchAction(
    private val fragment: QAFragmentAddQuestion
) {

    /**
     * Suspends until the view lifecycle is destroyed, so the caller must invoke it from a
     * coroutine.
     */
    suspend operator fun invoke() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val context = fragment.requireContext()
            // Building the use case on Dispatchers.IO keeps the database lookup off the calling
            // thread; the result is returned to the outer context.
            val useCase = withContext(Dispatchers.IO) {
                QAUseCase(
                    tokenManager = TokenManager(
                        baseUrl = AppAccess.app().settings().config.baseUrl(),
                        io = Dispatchers.IO,
                    ),
                    dao = CitationDatabaseHolder.instance.getDatabase(context).qaRepository(),
                    io = Dispatchers.IO,
                )
            }
            
            // Assigned before either collector is launched, so the use case is already in place
            // when the first states arrive.
            fragment.viewModel.useCase = useCase
            
            launch {
                // collectLatest cancels handling of an older state if a newer one arrives before
                // it finishes.
                fragment.viewModel.contentState.collectLatest { state ->
                    if (DebugLog.isLoggable(3)) {
                        // evaluated for debug logging only
                        fragment.binding!!.motionLayout.currentState
                        Objects.toString(state)
                    }
                    
                    // Each ContentState subtype maps to one fragment render call; EmptyState
                    // renders nothing and only queries the log level.
                    when (state) {
                        is ContentState.EmptyState -> {
                            DebugLog.isLoggable(3)
                        }

                        is ContentState.IdleState -> {
                            fragment.showProgress()
                        }

                        is ContentState.EndUserFreeState -> {
                            fragment.showEndUserFree()
                        }

                        is ContentState.ErrorState -> {
                            fragment.showError(
                                message = state.message,
                                isRetryable = state.isRetryable,
                            )
                        }

                        is ContentState.SuccessState -> {
                            fragment.showResults(
                                query = state.query,
                                results = state.results,
                            )
                        }
                    }
                }
            }
            
            // Runs alongside the content collector in the same lifecycle scope, so both are
            // cancelled together.
            launch {
                fragment.viewModel.feedbackState.collectLatest { state ->
                    if (DebugLog.isLoggable(3)) {
                        // evaluated for debug logging only
                        Objects.toString(state)
                    }
                    
                    // Any exception while updating the buttons is logged with the state and
                    // swallowed, so later feedback states are still handled.
                    try {
                        when (state) {
                            is UnitEvent -> {
                                fragment.binding!!.primaryButton.visibility = View.GONE
                                fragment.binding!!.secondaryButton.visibility = View.GONE
                            }

                            is ErrorResult -> {
                                fragment.binding!!.primaryButton.visibility = View.VISIBLE
                                fragment.binding!!.secondaryButton.visibility = View.VISIBLE
                                fragment.binding!!.primaryButton.isEnabled = true
                                fragment.binding!!.secondaryButton.isEnabled = true
                                AppAccess.showToast(MyApplication.Companion, state.message)
                            }

                            is FeedbackResult -> {
                                // Null feedback attaches click listeners with codes 4 and 5 and
                                // shows both buttons enabled; any non-null feedback hides them.
                                if (state.feedback == null) {
                                    fragment.binding!!.primaryButton.setOnClickListener(
                                        QuestionActionClickListener(fragment, 4)
                                    )
                                    fragment.binding!!.secondaryButton.setOnClickListener(
                                        QuestionActionClickListener(fragment, 5)
                                    )
                                    fragment.binding!!.primaryButton.isEnabled = true
                                    fragment.binding!!.secondaryButton.isEnabled = true
                                    fragment.binding!!.primaryButton.visibility = View.VISIBLE
                                    fragment.binding!!.secondaryButton.visibility = View.VISIBLE
                                } else {
                                    fragment.binding!!.primaryButton.visibility = View.GONE
                                    fragment.binding!!.secondaryButton.visibility = View.GONE
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        DebugLog.error("QAFragmentAddQuestion", e) { "state = $state" }
                    }
                }
            }
            
            // Requested on every entry to STARTED, after both collectors are launched; the empty
            // callback ignores the form's outcome.
            ConsentManager
                .getInstance(
                    fragment.requireContext()
                )
                .showConsentForm(
                    fragment.requireActivity()
                ) { _ ->
                }
        }
    }
}
