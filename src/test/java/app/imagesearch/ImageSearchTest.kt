/*
 * Drives search by image end to end inside Robolectric. An AppHost runs the main screen, and a
 * LinksServer on port 8765 answers sign-in and recognition requests. The tests tap buttons, answer
 * the outgoing picker, camera and share intents through the host, and read the rendered screen as
 * text. setUp clears the static state of the services and of the database and repository
 * singletons so each test starts afresh, and stop shuts the server after it. Stored recognitions
 * are written straight into Room for the list, detail and share tests.
 */
package app.imagesearch

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dalridex.ImageSearchRepository
import app.dalridex.FailedState
import app.data.photo.DalriDexEntity
import app.data.photo.EntityClassificationEntity
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.ViewPagerWithDots
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import android.Manifest
import android.provider.MediaStore
import com.sylerel.medical.app.ads.initAds
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import host.AppHost
import host.links.LinksServer
import host.services.ImageRecognitionService
import host.services.SignInService
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search by image, from the main screen's drawer and button. */
@RunWith(RobolectricTestRunner::class)
class ImageSearchTest {
    /**
     * Read once per test instance; setUp and every helper use this application for files, the
     * database and preferences.
     */
    private val app = MyApplication.getInstance()
    private lateinit var host: AppHost

    private lateinit var server: LinksServer

    @Before
    fun setUp() {
        // FileProvider keeps its roots in a static cache, and each test has its own files directory.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Serves the files under src/main/assets; the same port is bound again by the next test,
        // which is why stop runs after each one.
        server = LinksServer(8765, File("src/main/assets"))
        SignInService.register(server, app)
        ImageRecognitionService.register(server, app).start()
        // requests and uploadFailure live outside the test instance, so an earlier test's recorded
        // calls or forced error would otherwise carry over.
        ImageRecognitionService.requests.clear()
        ImageRecognitionService.uploadFailure = null
        StaticData.load(app)
        app.dictionary.unzipMainDatabase(app)
        // Robolectric keeps singletons: each test gets the database and repository of its app.
        listOf(DalriDexDatabase::class.java, ImageSearchRepository::class.java).forEach {
            // Nulling the private static instance field makes the next getDatabase or getInstance
            // call build a new object for this test's application.
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        host = AppHost().launch(Intent(app, ItemsListActivity::class.java))
    }

    /**
     * Expression body: the After method just stops the server, freeing the port.
     */
    @After
    fun stop() = server.stop()

    /**
     * Polls up to 300 times, settling the host one step between checks; on timeout the error
     * carries the current screen text, e.g. the texts seen when an expected result never appeared.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(300) {
            if (cond()) return
            host.settle(1)
        }
        throw AssertionError("timed out waiting for $what\n${host.screen()}")
    }

    /**
     * True only when every given text appears somewhere in the screen dump, in any order.
     */
    private fun shows(vararg texts: String) = host.screen().let { screen -> texts.all { it in screen } }

    private fun view(id: Int): View = host.current!!.findViewById(id)

    /**
     * The activity check runs first, so the view lookup only happens once the recognition screen
     * is current.
     */
    private fun visible(id: Int) = host.current is ImageRecognitionActivity && view(id).isShown

    /** Opens a new recognition from the main screen's button. */
    private fun openNewRecognition() {
        host.current!!.findViewById<View>(R.id.buttonSearchByPhoto).performClick()
        waitFor("the recognition screen") { visible(R.id.galleryButton) }
    }

    /** Picks [name] (of [size] bytes) in the gallery and waits for the identify button. */
    private fun pick(name: String, size: Int) {
        // The file's bytes count up from 0 and wrap at 256; its size is the value the tests vary
        // between photos.
        val file = File(app.cacheDir, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }
        view(R.id.galleryButton).performClick()
        // Picking starts an outgoing ACTION_GET_CONTENT; the host answers that intent with the
        // file's Uri as if the user had chosen it.
        waitFor("the picker") { host.outside.any { it.action == Intent.ACTION_GET_CONTENT } }
        host.answer(Intent.ACTION_GET_CONTENT, Intent().setData(Uri.fromFile(file)))
        waitFor("the identify button") { visible(R.id.analyzeButton) && view(R.id.analyzeButton).isEnabled }
    }

    @Test
    fun newRecognitionFromAPhotoListsItsEntitiesAfterTheRewardedAd() {
        // The rewarded ad must be loaded before analysing, and the camera permission granted
        // before the photo button is used.
        val ads = initAds(host.current as ItemsListActivity)
        waitFor("a rewarded ad") { ads.getRewardedAds() != null }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openNewRecognition()

        view(R.id.photoButton).performClick()
        waitFor("the camera") { host.outside.any { it.action == MediaStore.ACTION_IMAGE_CAPTURE } }
        // The camera intent is the last one sent out; its EXTRA_OUTPUT Uri is where the app
        // expects the photo, so 1234 bytes are written there before the answer.
        val output = host.outside.last().getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { it.write(ByteArray(1234) { i -> i.toByte() }) }
        host.answer(MediaStore.ACTION_IMAGE_CAPTURE)
        waitFor("the identify button") { visible(R.id.analyzeButton) }

        view(R.id.analyzeButton).performClick()
        // The ad dialog comes before any upload, which the empty request list confirms; dismissing
        // it lets the analysis go on.
        waitFor("the rewarded ad") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ImageRecognitionService.requests.isEmpty())
        ShadowDialog.getLatestDialog().dismiss()
        waitFor("the progress") { visible(R.id.analyzeProgress) }
        // The camera's file name names no title: the confidence comes from the photo's size.
        waitFor("the results") { shows("Heart", "64%", "Muscular organ that pumps blood.", "Take the photo closer, in good light.") }
        // The upload is followed by two result requests, in that order.
        assertEquals(listOf("upload_image", "result", "result"), ImageRecognitionService.requests)
    }

    @Test
    fun premiumUsersAnalyzeWithoutAnAd() {
        // With ads disabled the analysis starts at once, and no dialog of any kind is ever
        // created.
        PreferencesHelper.setAdsDisabled(app, true)
        openNewRecognition()
        pick("heart.jpg", 300)
        view(R.id.analyzeButton).performClick()
        waitFor("the results") { shows("Heart", "92%") }
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun uploadErrorsShowTheirMessages() {
        PreferencesHelper.setAdsDisabled(app, true)
        // A purchase the billing repository stored: the server is asked to verify it on 402.
        PreferencesHelper.setProduct(app, "premium", "purchase-token")
        openNewRecognition()
        // mapOf keeps insertion order, so the failures are tried as 500, 429, then 402; before
        // each try the server is told which code to return, and a new photo is picked so the
        // identify button is enabled again.
        mapOf(
            500 to app.getString(R.string.search_by_image_v2_error_auth_failed, "500"),
            429 to app.getString(R.string.search_by_image_v2_error_rate_limiter_exception),
            402 to app.getString(R.string.search_by_image_v2_error_auth_failed, "402"),
        ).forEach { (code, message) ->
            ImageRecognitionService.uploadFailure = code
            pick("lung.jpg", 100)
            view(R.id.analyzeButton).performClick()
            waitFor("the error $code") { visible(R.id.errorDescription) && shows(message) }
        }
        // The stand-in, like any store check here, finds the purchase invalid.
        assertTrue(ImageRecognitionService.requests.contains("verify_purchase"))
    }

    /** The file name of the photo the preview loads (Glide's request on the view). */
    private fun preview() = view(R.id.mineralPreview).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        ?.let { r -> r.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(r).toString().substringAfterLast('/') }

    @Test
    fun aSecondPhotoAndARepeatedFailureAreShown() {
        openNewRecognition()
        pick("heart.jpg", 300)
        pick("lung.jpg", 100)
        // The second pick replaces the first, so the preview must end up on lung.jpg.
        waitFor("the second photo") { preview() == "lung.jpg" }
        // No rewarded ad is loaded: each try ends with the failed-ad message, and the buttons work again.
        repeat(2) {
            view(R.id.analyzeButton).performClick()
            waitFor("the error") { visible(R.id.errorDescription) && view(R.id.galleryButton).isEnabled }
        }
    }

    /** A finished recognition of a photo of the heart, as the app stores one. */
    private fun storedRecognition(): File {
        // The image is stored under filesDir/search_images, with the same 300 bytes as pick
        // writes.
        val image = File(app.filesDir, "search_images/1_heart.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(300) { it.toByte() }) }
        val dao = DalriDexDatabase.getDatabase(app).dalriDexDao()
        // Room refuses the main thread, which runs the test.
        thread {
            val id = dao.insert(DalriDexEntity(imageUri = Uri.fromFile(image).toString(), taskId = "t1", description = FailedState.toString()))
            // The inserted entity's id ties this classification to it; the score 0.92f is what the
            // screens show as 92%.
            dao.insertClassifications(listOf(EntityClassificationEntity(0, id, "Heart", "Heart", 1002, 0.92f, "Muscular organ that pumps blood.")))
        }.join()
        return image
    }

    /** Drawer item 15 opens the list; a tap on the recognition reopens its results. */
    private fun openPastRecognition() {
        (host.current as ItemsListActivity).drawer!!.setSelection(15, true)
        // Drawer item 15 is expected to open the recognition screen, whose list must show the
        // stored Heart row before it is tapped.
        waitFor("the recognitions list") { host.current is ImageRecognitionActivity && shows("Heart") }
        val list = host.current!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 is the only stored recognition.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the results") { shows("Heart", "92%", "Muscular organ that pumps blood.") }
    }

    @Test
    fun pastRecognitionReopensItsResults() {
        storedRecognition()
        openPastRecognition()
        // The screen dump is the failure message, so a missing label shows what was rendered
        // instead.
        assertTrue(host.screen(), shows("Possible matches", "Share"))
    }

    @Test
    fun resultOpensItsDictionaryEntry() {
        storedRecognition()
        openPastRecognition()
        // The results sit in a pager; its first page is a RecyclerView whose first row is the
        // Heart match.
        val pager = host.current!!.findViewById<ViewPagerWithDots>(R.id.viewPagerWithDots).getViewPager()
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the entry") { host.current is DetailActivity }
        // The entity id 1002 is the title Heart, id 2.
        assertEquals(2, host.current!!.intent.getIntExtra("item_id", -1))
    }

    @Test
    fun shareSendsTheResultWithItsPhoto() {
        val image = storedRecognition()
        openPastRecognition()
        host.current!!.findViewById<View>(R.id.share_button).performClick()
        // The share is wrapped in a chooser; the send intent itself is the chooser's EXTRA_INTENT.
        waitFor("the share sheet") { host.outside.any { it.action == Intent.ACTION_CHOOSER } }
        val send = host.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Each match is written as a dash line with its title and percentage, followed by an
        // indented description line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("- Heart (92%)\n  Muscular organ that pumps blood."))
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream must yield exactly the stored image's bytes.
        assertEquals(image.readBytes().toList(), app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }.toList())
    }
}
