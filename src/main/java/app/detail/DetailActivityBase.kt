package app.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.events.EventClickUrl
import com.sylerel.medical.app.events.EventLaunchFromLink
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import links.AboutLinks
import links.LinkAction
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The article screen: a collapsing header (the item's first image, which opens the gallery) over
 * DetailFragment, which shows the article. Started with extra "item_id" or "url"; it loads the
 * article into the shared DetailViewModel and handles the taps on the article's links.
 */
open class DetailActivityBase : AppCompatActivity() {

    val viewModel: DetailViewModel by viewModels()

    /** Serialises the handling of link opens (see ClickUrlCoroutine). */
    val loadMutex = Mutex()

    /** The progress shown over the screen while a link opens (see preload, RemoveViewTask). */
    var overlayView: View? = null

    var headerView: ImageView? = null
    var titleView: TextView? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null

    /** Called when the link preview sheet closes; nothing needs it yet. */
    var previewResumer: PreviewResumer? = null

    /** The title of the article shown, for the preview sheet and tracking. */
    val articleName: String?
        get() = viewModel.detailStateFlow.value.title

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StaticData.load(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detailscreen_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        headerView = findViewById(R.id.headerImage)
        titleView = findViewById(R.id.titleText)
        collapsingToolbar = findViewById(R.id.collapsingToolbar)
        headerView?.setOnClickListener { handleClick() }

        val arguments = intent.extras ?: Bundle()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.item_detail_container, DetailFragment().apply { this.arguments = arguments })
                .commit()
        }
        // The model outlives a rotation; only a fresh one loads the article.
        if (viewModel.detailStateFlow.value.id == 0) {
            lifecycleScope.launch { detailLoadCoroutine(arguments, viewModel) }
        }
        lifecycleScope.launch { collectDetailState() }
    }

    override fun onStart() {
        super.onStart()
        AboutLinks.getDefault().register(this)
    }

    override fun onStop() {
        AboutLinks.getDefault().unregister(this)
        RemoveViewTask(this, 0).run()
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.detailscreen_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        if (item.itemId == R.id.itemPdf) {
            lifecycleScope.launch { PrintArticleAction(this@DetailActivityBase)() }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun articleFragment(): DetailFragment? =
        supportFragmentManager.findFragmentById(R.id.item_detail_container) as? DetailFragment

    /** The header image: the item's images in the gallery. */
    fun handleClick() {
        val id = viewModel.detailStateFlow.value.id
        if (id > 0) {
            startActivity(
                Intent(this, com.sylerel.medical.app.ui.galleryscreen.GalleryActivity::class.java)
                    .putExtra("item_id", id)
            )
        }
    }

    /** A tap on a link in the article (posted by ArticleWebViewClient). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLinkAction(action: LinkAction) {
        lifecycleScope.launch {
            when {
                action.url.startsWith(READ_LATER) -> ToggleWatchLaterAction(action, this@DetailActivityBase)()
                action.url.startsWith(OPEN_VIDEO) -> openVideo(action.url.removePrefix(OPEN_VIDEO))
                else -> PreviewSheetLauncher(action, this@DetailActivityBase)()
            }
        }
    }

    /** The preview sheet's Open button. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickUrl(event: EventClickUrl) {
        lifecycleScope.launch { ClickUrlCoroutine(this@DetailActivityBase, event).run() }
    }

    private fun openVideo(videoId: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO_PAGE + Uri.encode(videoId))))
    }

    companion object {
        private const val READ_LATER = "fun:read_later/"
        private const val OPEN_VIDEO = "fun:open_video/"
        private const val VIDEO_PAGE = "https://www.youtube.com/watch?v="

        /** When the last link open was handled (see ClickUrlCoroutine). */
        @JvmStatic
        var lastClickTime = 0L

        /** Shows a progress over the screen until the screen stops (see onStop). */
        @JvmStatic
        fun preload(owner: DetailActivityBase) {
            if (owner.overlayView != null) return
            val root = owner.findViewById<ViewGroup>(android.R.id.content) as? FrameLayout ?: return
            val overlay = FrameLayout(owner).apply {
                isClickable = true
                addView(
                    ProgressBar(owner),
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.CENTER)
                )
            }
            root.addView(overlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            owner.overlayView = overlay
        }

        /**
         * Opens a previewed link by its type's ordinal, as the list's launcher does: 1 in another
         * app, 2 and 3 as a web page (in the browser: no in-app browser is built here), any other
         * as the app's own article for that url.
         */
        @JvmStatic
        fun launchFromLink(owner: DetailActivityBase, event: EventLaunchFromLink) {
            when (event.type.ordinal) {
                1, 2, 3 -> owner.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(event.url)))
                else -> owner.startActivity(Intent(owner, DetailActivity::class.java).putExtra("url", event.url))
            }
        }
    }
}
