/*
 * Runs the question-and-answer feature end to end. Before each test a LinksServer starts with
 * sign-in and Q&A handlers, the app launches through AppHost and drawer item 14 is picked to reach
 * QAActivity. Tests cover asking after a rewarded ad or as premium, voice input, saved answers and
 * citations, feedback, deletion, sharing and server refusals. run() settles the host for a second
 * and draws the window into an offscreen canvas. waitFor repeats run() until its condition holds,
 * failing with the host's screen dump after 15 seconds. The server stops after each test.
 */
package com.sylerel.medical.app.ui.features.qa_service.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.qa.CitationsAdapter
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import host.AppHost
import host.links.LinksServer
import host.services.QaService
import host.services.SignInService
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qa.citation.CitationDatabaseHolder

/**
 * The Q&A service, from the main screen's drawer on, with its stand-in server on this machine.
 * Drawn with the native graphics: the legacy shapes took seconds to draw a material button
 * between two states, and the waits below are in real time.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class QAActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: LinksServer
    private val host = AppHost()
    private lateinit var qa: QAActivity

    @Before
    fun start() {
        // Each test is a new install: the answers' database opens again in its own files.
        CitationDatabaseHolder::class.java.getDeclaredField("database").apply { isAccessible = true }.set(CitationDatabaseHolder, null)
        // lastClickTime is static, so it is zeroed to keep one test's clicks from affecting the
        // next.
        CitationsAdapter.lastClickTime = 0
        // Listens on port 8765 and serves files from the project's assets folder; both handlers
        // are registered before start.
        server = LinksServer(8765, File("src/main/assets"))
        SignInService.register(server, app)
        QaService.register(server, app)
        server.start()
        // A phone is used by touch: focus stays where the user put it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // The app, then the Q&A service from the main screen's drawer: its question list.
        host.launch()
        (host.current as ItemsListActivity).drawer!!.setSelection(14, true)
        waitFor("the question list") { host.current is QAActivity }
        qa = host.current as QAActivity
    }

    @After
    fun stop() = server.stop()

    /**
     * One 480 by 800 bitmap canvas, reused for every draw in run().
     */
    private val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))

    /** Lets the app run a second; the screen is drawn as a display would (MotionLayout animates on draws). */
    private fun run() {
        host.settle(1)
        host.current?.window?.decorView?.draw(frame)
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            run()
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what\n${host.screen()}")
        }
    }

    private fun <T : View> view(id: Int): T = qa.findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * False when the view is absent, not only when it is hidden.
     */
    private fun shown(id: Int) = qa.findViewById<View>(id)?.isShown == true

    private fun openAddScreen() {
        view<View>(R.id.fab).performClick()
        waitFor("the question screen") { shown(R.id.questionInput) }
        // The field's focus animation ends while the user types.
        run()
    }

    /** Types and sends a question as a premium user (no ad) and waits until it is answered. */
    private fun askAsPremium(question: String, done: Int = R.id.result) {
        PreferencesHelper.setAdsDisabled(app, true)
        view<EditText>(R.id.questionInput).setText(question)
        view<View>(R.id.sendButton).performClick()
        // done is the view to wait for. The refusal tests pass an error or rewarded view in place
        // of the answer.
        waitFor("the answer to $question") { shown(done) }
    }

    private fun back() {
        // Presses back on the Q&A activity and settles a second, returning from a question screen
        // to the list.
        qa.onBackPressed()
        host.settle(1)
    }

    /**
     * Null while that position has no view holder, so the waits poll it until the list fills.
     */
    private fun listRow(position: Int): View? = view<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)?.itemView

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun asksAQuestionAfterARewardedAdAndShowsTheAnswerWithItsCitations() {
        openAddScreen()
        // Kept to tell a new dialog from earlier ones: the empty send below must open none and
        // only shows a toast.
        val before = ShadowDialog.getLatestDialog()
        view<View>(R.id.sendButton).performClick()
        idle()
        assertEquals("Type a question first.", ShadowToast.getTextOfLatestToast())
        assertEquals(before, ShadowDialog.getLatestDialog())

        view<EditText>(R.id.questionInput).setText("What does the heart do?")
        view<View>(R.id.sendButton).performClick()
        waitFor("the rewarded ad") { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } }
        // Nothing reaches the server while the ad is up.
        assertTrue(QaService.questions.isEmpty())
        // Answering is turned off so the progress layout stays up long enough to be seen, then
        // turned on for the answer.
        QaService.answering = false
        ShadowDialog.getLatestDialog().dismiss()
        waitFor("the progress") { shown(R.id.progress_layout) }
        QaService.answering = true
        waitFor("the answer with its citation") { shown(R.id.result) && shown(R.id.card_title) }

        assertEquals("What does the heart do?", text(R.id.submittedQuestion))
        assertEquals("Heart: Muscular organ that pumps blood.", text(R.id.result))
        assertEquals("Heart", text(R.id.card_title))
        // The server recorded the question with rewarded true, since it was sent after the ad.
        assertTrue(QaService.questions.single().get("rewarded").asBoolean)
        // It is saved: the list shows it.
        back()
        waitFor("the saved question") { listRow(0) != null }
        assertEquals("What does the heart do?", listRow(0)!!.findViewById<TextView>(R.id.questionText).text.toString())
    }

    @Test
    fun voiceInputFillsTheQuestion() {
        openAddScreen()
        view<View>(R.id.microphoneButton).performClick()
        idle()
        val started = shadowOf(qa).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)
        // Of the several recognizer results, only the first fills the field.
        shadowOf(qa).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("what is asthma", "what is as ma")))
        idle()
        assertEquals("what is asthma", text(R.id.questionInput))
    }

    @Test
    fun aSavedQuestionOpensWithItsAnswerAndACitationOpensItsArticle() {
        openAddScreen()
        askAsPremium("Is the heart a muscle?")
        back()
        waitFor("the saved question") { listRow(0) != null }
        listRow(0)!!.performClick()
        waitFor("the answer with its citation") { shown(R.id.shareButton) && shown(R.id.card_title) }
        // The saved-answer screen uses questionText and answerText, not the ids of the fresh
        // answer screen.
        assertEquals("Is the heart a muscle?", text(R.id.questionText))
        assertEquals("Heart: Muscular organ that pumps blood.", text(R.id.answerText))

        view<RecyclerView>(R.id.citationsList).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the article") { host.current is DetailActivity }
        // Item 2 is the sample's Heart title, the one the citation names.
        assertEquals(2, host.current!!.intent.getIntExtra("item_id", 0))
    }

    @Test
    fun feedbackGoesWithTheAnswersTask() {
        openAddScreen()
        askAsPremium("What does the heart do?")
        view<View>(R.id.thumb_down).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.reasonOther).performClick()
        dialog.findViewById<EditText>(R.id.otherReasonEditText).setText("Too short")
        dialog.findViewById<View>(R.id.okButton).performClick()
        waitFor("the thanks") { ShadowToast.getTextOfLatestToast() == "Thank you for your feedback." }

        val sent = QaService.feedback.single()
        // The feedback carries the task id the server gave the question, read from the recorded
        // submission.
        assertEquals(QaService.questions.single().get("task_id").asString, sent.get("taskId").asString)
        assertFalse(sent.get("thumbsUp").asBoolean)
        assertEquals("OTHER", sent.get("reportReason").asString)
        assertEquals("Too short", sent.get("otherReasonDetails").asString)
    }

    @Test
    fun deleteAsksUntilToldNotTo() {
        openAddScreen()
        askAsPremium("What does the heart do?")
        back()
        openAddScreen()
        askAsPremium("Is the heart a muscle?")
        back()
        waitFor("two questions") { listRow(1) != null }

        val before = ShadowDialog.getLatestDialog()
        listRow(0)!!.findViewById<View>(R.id.deleteButton).performClick()
        waitFor("the confirmation") { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } }
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("Delete this question and its answer?", confirm.findViewById<TextView>(R.id.dialogMessage).text.toString())
        // Checking the box before OK stops later deletes from asking, so the second delete below
        // opens no new dialog.
        confirm.findViewById<CheckBox>(R.id.dialogCheckbox).isChecked = true
        confirm.findViewById<View>(R.id.buttonOk).performClick()
        waitFor("one question") { listRow(1) == null && listRow(0) != null }

        listRow(0)!!.findViewById<View>(R.id.deleteButton).performClick()
        waitFor("no question") { shown(R.id.errorText) }
        assertEquals(confirm, ShadowDialog.getLatestDialog())
        // With the last question gone, the list shows its empty message.
        assertEquals("No questions yet. Tap Ask to ask the first one.", text(R.id.errorText))
    }

    @Test
    fun shareSendsTheQuestionAndAnswer() {
        openAddScreen()
        askAsPremium("What does the heart do?")
        back()
        waitFor("the saved question") { listRow(0) != null }
        listRow(0)!!.performClick()
        waitFor("the answer") { shown(R.id.shareButton) }
        view<View>(R.id.shareButton).performClick()
        // Sharing starts the chooser at once, so the started intent is read without a wait.
        val chooser = shadowOf(qa).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("What does the heart do?") && text.contains("Heart: Muscular organ that pumps blood."))
    }

    @Test
    fun serverRefusalsShowTheirMessages() {
        openAddScreen()
        // Each status sets how the server answers the next submission. 429 and 500 end on the
        // error message, and 402 ends on the rewarded prompt.
        QaService.submitStatus = 429
        askAsPremium("What does the heart do?", R.id.errors_message)
        assertEquals("Too many questions in a short time. Try again later.", text(R.id.errors_message))
        back()
        openAddScreen()

        QaService.submitStatus = 500
        askAsPremium("What does the heart do?", R.id.errors_message)
        assertEquals("The answer could not be fetched. s2: 500", text(R.id.errors_message))
        back()
        openAddScreen()

        QaService.submitStatus = 402
        askAsPremium("What does the heart do?", R.id.rewarded_ok)
        assertEquals("Your free questions are used up. Watch an ad to get the answer.", text(R.id.rewarded_ok))
    }
}
