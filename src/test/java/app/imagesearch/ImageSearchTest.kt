package app.imagesearch

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dalridex.DbOperationLambda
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
import host.AppHost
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
    private val app = MyApplication.getInstance()
    private lateinit var host: AppHost

    @Before
    fun setUp() {
        StaticData.load(app)
        app.dictionary.unzipMainDatabase(app)
        // Robolectric keeps singletons: each test gets the database and repository of its app.
        listOf(DalriDexDatabase::class.java, DbOperationLambda::class.java).forEach {
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        host = AppHost().launch(Intent(app, ItemsListActivity::class.java))
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(300) {
            if (cond()) return
            host.settle(1)
        }
        throw AssertionError("timed out waiting for $what\n${host.screen()}")
    }

    private fun shows(vararg texts: String) = host.screen().let { screen -> texts.all { it in screen } }

    /** A finished recognition of a photo of the heart, as the app stores one. */
    private fun storedRecognition(): File {
        val image = File(app.filesDir, "search_images/1_heart.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(300) { it.toByte() }) }
        val dao = DalriDexDatabase.getDatabase(app).dalriDexDao()
        // Room refuses the main thread, which runs the test.
        thread {
            val id = dao.insert(DalriDexEntity(imageUri = Uri.fromFile(image).toString(), taskId = "t1", description = FailedState.toString()))
            dao.insertClassifications(listOf(EntityClassificationEntity(0, id, "Heart", "Heart", 1002, 0.92f, "Muscular organ that pumps blood.")))
        }.join()
        return image
    }

    /** Drawer item 15 opens the list; a tap on the recognition reopens its results. */
    private fun openPastRecognition() {
        (host.current as ItemsListActivity).drawer!!.setSelection(15, true)
        waitFor("the recognitions list") { host.current is ImageRecognitionActivity && shows("Heart") }
        val list = host.current!!.findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the results") { shows("Heart", "92%", "Muscular organ that pumps blood.") }
    }

    @Test
    fun pastRecognitionReopensItsResults() {
        storedRecognition()
        openPastRecognition()
        assertTrue(host.screen(), shows("Possible matches", "Share"))
    }

    @Test
    fun resultOpensItsDictionaryEntry() {
        storedRecognition()
        openPastRecognition()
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
        waitFor("the share sheet") { host.outside.any { it.action == Intent.ACTION_CHOOSER } }
        val send = host.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("- Heart (92%)\n  Muscular organ that pumps blood."))
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(image.readBytes().toList(), app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }.toList())
    }
}
