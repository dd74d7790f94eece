/*
 * Runs the main list from one content-provider loader. Typing stores the text in searchQuery and
 * pushes it into queryFlow, whose changes reach FulltextChipCollector. Drawer, category and search
 * changes restart loader 0 with an args bundle. onCreateLoader builds the uri from selectedMode,
 * the view model's category and that bundle, so those must be set before a restart. onLoadFinished
 * hands the cursor to the adapter and writes the empty-search and match-count flags into the view
 * model's state.
 */
package app.itemslist

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.dialog.DismissClickListener
import app.files.FileImportPresenter
import app.titles.ui.TitleAction
import app.titles.ui.TitlesAdapter
import com.appodeal.ads.utils.reflection.AppAccess
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.google.android.material.chip.Chip
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.models.CategoryInfo
import com.sylerel.medical.app.events.EventDialogExportImport
import com.sylerel.medical.app.events.EventRefreshWatchLater
import com.sylerel.medical.app.events.EventShowDialogClearHistory
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: the dictionary's titles (home, a category, a search), favorites, history and
 * watch later, chosen in the drawer, all loaded through loader 0. ItemsListActivity adds ads and
 * start-up prompts.
 */
open class MainActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<Cursor>, TitleClickHandler {

    /**
     * The viewModels delegate scopes it to the activity, so it survives recreation and keeps the
     * category and UI state across it.
     */
    internal val viewModel: MainScreenViewModel by viewModels()

    /** Export/import of the user's lists; its file pickers are registered with the activity. */
    internal val fileImportPresenter = FileImportPresenter(this)

    /** Drawer identifier of the shown list: 0 home, 1 favorites, 2 history, 100 watch later. */
    var selectedMode: Long = HOME_MODE

    var drawer: MaterialDrawerSliderView? = null
    var bannerView: View? = null
    var dataChangeNotifier: DataChangeNotifier? = null
    var inputView: View? = null
    lateinit var filterName: Chip
    lateinit var filterFulltext: Chip
    lateinit var circularProgressDrawable: CircularProgressDrawable
    lateinit var horizontalScrollViewFiltersBar: View
    var searchHintView: View? = null
    var fallbackHintView: View? = null
    private var progressView: View? = null
    lateinit var adapter: TitlesAdapter

    /** Text of the search field. */
    var searchQuery: String = ""

    /** Each change of the search field, collected by FulltextChipCollector mode 1. */
    private val queryFlow = MutableStateFlow("")

    /**
     * Read from the view model on every access. A value of 0 means no category, which
     * onCreateLoader turns into the plain titles list.
     */
    val categoryId: Int
        get() = viewModel.categoryInfo.id

    /** Request code of the split-install confirmation dialog. */
    val requestCode: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme chosen in settings, before any view is made; this screen keeps the window's
        // action bar.
        StaticData.changeToTheme(this, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mainscreen_activity)

        // One size provider is shared by the adapter and the Glide preloader, so images are
        // fetched ahead at the size the rows use. The preloader looks up to 10 items ahead.
        val sizeProvider = ViewPreloadSizeProvider<String>()
        adapter = TitlesAdapter(this, sizeProvider, this)
        val list: RecyclerView = findViewById(R.id.item_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val preloader = RecyclerViewPreloader(Glide.with(this), adapter, sizeProvider, 10)
        list.addOnScrollListener(ItemListScrollListener(this, preloader))

        val search: EditText = findViewById(R.id.searchField)
        inputView = search
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null text becomes an empty string. searchQuery is read later by onLoadFinished
                // and by DataChangeNotifier when it rebuilds the search arguments.
                searchQuery = s?.toString() ?: ""
                // A StateFlow emits nothing when the new value equals the current one, so an edit
                // that leaves the same text triggers no collection.
                queryFlow.value = searchQuery
            }
        })

        filterName = findViewById(R.id.filterName)
        filterFulltext = findViewById(R.id.filterFulltext)
        filterName.setOnClickListener(ActionClickListener(this, 0))
        // Until FulltextChipCollector sets its own, a tap asks for the full-text index.
        filterFulltext.setOnClickListener(ChipClickListener(this, 1))
        // Search by image, when the remote config offers its button.
        findViewById<View>(R.id.buttonSearchByPhoto).apply {
            visibility = if (AppAccess.app().manager.showButtonSearchByImage) View.VISIBLE else View.GONE
            setOnClickListener(ActionClickListener(this@MainActivity, 5))
        }
        circularProgressDrawable = CircularProgressDrawable(this)
        horizontalScrollViewFiltersBar = findViewById(R.id.horizontalScrollViewFiltersBar)
        searchHintView = findViewById(R.id.searchHint)
        fallbackHintView = findViewById(R.id.fallbackHint)
        progressView = findViewById(R.id.progress)
        // It restarts loader 0 with arguments rebuilt from the current searchQuery, so a reload
        // after clearing keeps the active search.
        dataChangeNotifier = DataChangeNotifier(this)

        drawer = findViewById(R.id.slider)
        drawer?.apply(DrawerSetupLambda(createDrawerItems(), this, savedInstanceState))

        lifecycleScope.launch {
            // drop(1) skips the StateFlow's initial empty string, so the collector runs only for
            // real edits. The collection lives in lifecycleScope and stops when the activity is
            // destroyed.
            queryFlow.drop(1).collect(FulltextChipCollector(this@MainActivity, 1))
        }
        // Loader 0 is the only loader; mode, category and search changes restart it.
        supportLoaderManager.initLoader(0, null, this)
        // A deep link's page opens once over the main screen, not again when it is recreated.
        if (savedInstanceState == null) intent.getStringExtra("page_internal_url")?.let {
            startActivity(Intent(this, DetailActivity::class.java).putExtra("url", it))
        }
    }

    /** The drawer's items; DrawerItemClickHandler acts on their identifiers. */
    private fun createDrawerItems(): ArrayList<IDrawerItem<*>> {
        val items = ArrayList<IDrawerItem<*>>()
        for ((id, name) in DRAWER_ITEMS) {
            items.add(PrimaryDrawerItem().apply {
                identifier = id
                nameRes = name
                // Only the four list modes are selectable, so a highlighted drawer item always
                // matches a selectedMode value that onCreateLoader understands.
                isSelectable = id == HOME_MODE || id == FAVORITES_MODE || id == HISTORY_MODE || id == WATCH_LATER_MODE
            })
        }
        return items
    }

    override fun onStart() {
        super.onStart()
        // Registering only while started means the @Subscribe handlers below never run for a
        // stopped screen. Events posted meanwhile are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Whatever bundle the drawer returns is what super saves. With no drawer, outState goes to
        // super unchanged.
        super.onSaveInstanceState(drawer?.saveInstanceState(outState) ?: outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.mainscreen_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Clearing is offered only in the list it empties; invalidateOptionsMenu re-runs this.
        menu.findItem(R.id.clear_history).isVisible = selectedMode == HISTORY_MODE
        menu.findItem(R.id.clear_watch_later).isVisible = selectedMode == WATCH_LATER_MODE
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.clear_history -> {
                MainLambda.SHOW_CLEAR_HISTORY_DIALOG()
                true
            }
            R.id.export_import -> {
                MainLambda.SHOW_EXPORT_IMPORT_DIALOG()
                true
            }
            R.id.clear_watch_later -> {
                showClearDialog(R.string.alert_clear_watch_later_title, R.string.alert_clear_watch_later_msg, 3)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread whichever thread posted it, which the
     * dialog needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowDialogClearHistory(e: EventShowDialogClearHistory) {
        showClearDialog(R.string.alert_clear_hisory_title, R.string.alert_clear_hisory_msg, 2)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDialogExportImport(e: EventDialogExportImport) {
        fileImportPresenter.showDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshWatchLater(e: EventRefreshWatchLater) {
        // Other modes show no watch-later rows, so they skip the reload. Null args are fine here
        // because the watch-later uri never reads them.
        if (selectedMode == WATCH_LATER_MODE) {
            supportLoaderManager.restartLoader(0, null, this)
        }
    }

    /**
     * A tap on the unchecked full-text chip: asks before the missing or outdated index is
     * installed; with the index in place the view model moves the chip on at once.
     */
    fun askInstallFulltext() {
        // The chip is unchecked at once, so it doesn't appear on while the check runs or the
        // dialog waits.
        filterFulltext.isChecked = false
        lifecycleScope.launch {
            // The repository check is a suspend call. It runs in lifecycleScope and is dropped if
            // the activity is destroyed before it finishes.
            if (RepoItems.needInstallOrUpgradeFts()) {
                showClearDialog(R.string.fulltext_install_title, R.string.fulltext_install_msg, 1)
            } else {
                viewModel.installFts()
            }
        }
    }

    /**
     * Asks before an action; DialogClearListener runs it (1 installs the full-text index, 2 clears
     * history, else watch later).
     */
    private fun showClearDialog(title: Int, message: Int, action: Int) {
        // The dialog is not cancelable, so back or an outside tap can't close it. Only the
        // positive button passes the action code on to DialogClearListener.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.privacy_policy_dialog_ok, DialogClearListener(this, action))
            .setNegativeButton(R.string.privacy_policy_dialog_cancel, DismissClickListener())
            .setCancelable(false)
            .show()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val builder = Uri.parse("content://$AUTHORITY").buildUpon()
        // Any mode other than favorites, history and watch later, home included, takes the else
        // branch.
        when (selectedMode) {
            FAVORITES_MODE -> builder.appendPath("titles").appendQueryParameter("favorites", "true")
            HISTORY_MODE -> builder.appendPath("history")
            WATCH_LATER_MODE -> builder.appendPath("watch_later")
            else -> {
                // args is null from initLoader and the watch-later refresh, and an empty Bundle
                // from CategoryApplier. Both give a null filter, so no search is made.
                val filter = args?.getString("filter")
                if (!filter.isNullOrEmpty()) {
                    // The provider reads the search flags by their presence alone.
                    builder.appendPath("search").appendQueryParameter("filter", filter)
                    if (args.containsKey("search_by_name")) builder.appendQueryParameter("search_by_name", "true")
                    if (args.containsKey("search_by_fulltext")) builder.appendQueryParameter("search_by_fulltext", "true")
                } else if (categoryId != 0) {
                    builder.appendPath("categories").appendQueryParameter("category_id", categoryId.toString())
                } else {
                    builder.appendPath("titles")
                }
            }
        }
        // No projection, selection or sort order is passed, so the provider decides columns and
        // order from the uri alone.
        return CursorLoader(this, builder.build(), null, null, null, null)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // The second argument tells the adapter whether the rows are watch-later ones. The
        // previous cursor is closed by the loader, not here.
        adapter.swapCursor(data, selectedMode == WATCH_LATER_MODE)
        // An empty search hides the filters bar, which shows the hint views.
        val empty = selectedMode == HOME_MODE && searchQuery.isNotEmpty() && (data == null || data.count == 0)
        // The full-text chip shows how many titles a full-text search found.
        val byFulltext = (loader as? CursorLoader)?.uri?.getQueryParameter("search_by_fulltext") != null
        // Example: a full-text search returning 12 rows gives matchCount 12, while a name-only
        // search or any list mode gives 0.
        val matches = if (byFulltext) data?.count ?: 0 else 0
        // A single atomic update changes hidden and matchCount together for collectors. hidden is
        // true only in home mode with typed text and no rows; favorites with no rows leaves it
        // false.
        viewModel.uiState.update { it.copy(hidden = empty, matchCount = matches) }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // The loader is about to close the cursor it handed over, so the adapter drops its
        // reference first.
        adapter.swapCursor(null, false)
    }

    /** A title row opens its article; a watch-later row opens its link. */
    override fun invoke(action: TitleAction) {
        val link = action.watchLaterItem
        if (link != null) {
            // The launcher runs inside lifecycleScope, so it is cancelled if the activity is
            // destroyed before it finishes.
            lifecycleScope.launch { InterstitialLinkLauncher(this@MainActivity, link).launch() }
        } else {
            val intent = Intent(this, DetailActivity::class.java)
            // DetailActivity gets the title's row id under item_id, while the deep link in
            // onCreate passes url instead.
            intent.putExtra("item_id", action.id)
            startActivity(intent)
        }
    }

    fun openImageSearch() {
        val intent = Intent(this, ImageRecognitionActivity::class.java)
        intent.putExtra("extra_add_new_photo", true)
        startActivity(intent)
    }

    suspend fun launchSubscription() {
        // The call switches to the main thread, so a caller on any dispatcher can start the
        // premium screen.
        withContext(Dispatchers.Main) { openPremium() }
    }

    fun openPremium() {
        PremiumBayActivity.start(R.string.BuyEventStartFromMenu, this)
    }

    fun showProgress() {
        progressView?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressView?.visibility = View.GONE
    }

    suspend fun loadCategory(info: CategoryInfo) {
        // The call switches to main because applyCategory writes the view model and restarts the
        // loader, which must happen on the UI thread.
        withContext(Dispatchers.Main) { applyCategory(info) }
    }

    fun applyCategory(info: CategoryInfo) {
        CategoryApplier(info, this).run()
    }

    companion object {
        /**
         * The authority of the content provider behind every uri that onCreateLoader builds.
         */
        const val AUTHORITY = "com.soft24hours.dictionaries.dictionary6.base"
        const val HOME_MODE = 0L
        const val FAVORITES_MODE = 1L
        const val HISTORY_MODE = 2L
        const val WATCH_LATER_MODE = 100L

        /**
         * Pairs of drawer identifier and label string, in drawer order. The first four are the
         * list modes that selectedMode and onCreateLoader use.
         */
        private val DRAWER_ITEMS = listOf(
            HOME_MODE to R.string.app_name,
            FAVORITES_MODE to R.string.Favorites,
            HISTORY_MODE to R.string.history,
            WATCH_LATER_MODE to R.string.watch_later,
            4L to R.string.About,
            6L to R.string.settings,
            7L to R.string.action_item_menu_recallemail,
            10L to R.string.share_app,
            11L to R.string.premium,
            12L to R.string.awards,
            14L to R.string.qa_service,
            15L to R.string.image_search,
            1002L to R.string.dev_page,
        )
    }
}
