/*
 * Shows the main screen: a list of titles loaded through a CursorLoader, with a side letter index,
 * a search box in the toolbar, and a navigation drawer that switches between the home list,
 * favorites and history. Every section change or search query restarts loader 0. onCreateLoader
 * reads m_currentMenuItemd and the "filter" argument to pick the content URI. It also sets the
 * side index visibility, the list's end margin and m_searchFilterText. onLoadFinished then swaps
 * the cursor into the adapter. The section and filter survive recreation through Icepick, and
 * toolbar titles arrive as ToolboxTitleEvent while the screen is registered between onResume and
 * onPause.
 */
package com.sylerel.medical.app.ui.mainscreen

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.contract.ContentContract
import com.sylerel.medical.app.data.db.DatabaseManager
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.events.AppEventBus
import com.sylerel.medical.app.events.ToolboxTitleEvent
import com.sylerel.medical.app.events.UrlClickEvent
import com.sylerel.medical.app.glide.GlideRequestManager
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity
import com.sylerel.medical.app.ui.common.LocaleWrapper
import app.detail.DetailFragment
import com.sylerel.medical.app.ui.mainscreen.widgets.SideIndexView
import com.sylerel.medical.app.ui.mainscreen.widgets.TitleListAdapter
import com.sylerel.medical.app.ui.rate.RateDialogChecker
import com.sylerel.medical.app.ui.rate.RateDialogFragment
import com.sylerel.medical.app.ui.settingscreen.SettingsActivity
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import com.sylerel.medical.app.utils.SearchViewHelper
import com.sylerel.medical.app.utils.SupportMailer
import com.sylerel.medical.app.utils.analytics.Analytics
import com.sylerel.medical.app.utils.debounce
import com.sylerel.medical.app.utils.layout.LayoutMetrics
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import icepick.Icepick
import icepick.State
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open for subclasses: createDrawerItems can change the drawer entries, onUnhandledMenuItem
 * receives ids this class does not handle, and onClearHistoryRequested can replace the
 * clear-history confirmation.
 */
open class BaseItemListActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<Cursor> {
    companion object {
        /**
         * Drawer item identifiers. Home, favorites and history are also stored in
         * m_currentMenuItemd to mark the section on show, so every id here must stay distinct.
         */
        private const val HOME_MENU_ID = 0
        private const val FAVORITES_MENU_ID = 1
        private const val HISTORY_MENU_ID = 2
        private const val DIVIDER_MENU_ID = 3
        private const val ABOUT_MENU_ID = 4
        private const val SETTINGS_MENU_ID = 6
        private const val RECALL_EMAIL_MENU_ID = 7

        private const val DEFAULT_MENU_ID = 1

        /**
         * Read in onNewIntent for any non-search intent; a missing extra gives 0, which selects
         * the home list.
         */
        private const val EXTRA_SELECTED_MENU_ITEM = "selected_menu_item"

        private const val LOG_TAG: String = "BaseItemListActivity"
    }

    private var toolbar: Toolbar? = null
    private var adapter: TitleListAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * End margin of the list as set in the layout, read once in onCreate before any loader changes
     * it. The unfiltered home list puts it back; other sections use LayoutMetrics.getEndMargin()
     * while the side index is hidden.
     */
    private var endMargin: Int = 0
    /**
     * Set during drag or settle, so that the idle state resumes image requests only after a scroll
     * that paused them.
     */
    private var isScrolling: Boolean = false
    /**
     * Kept as a field so onDestroy can remove the same lambda instance it added.
     */
    private lateinit var recyclerListener: (holder: RecyclerView.ViewHolder) -> Unit

    private var sideIndexView: SideIndexView? = null
    private var searchMenuItem: MenuItem? = null
    private var clearHistoryMenuItem: MenuItem? = null
    private var searchView: SearchView? = null
    private var drawer: Drawer? = null

    private var appBarLayout: AppBarLayout? = null
    private var tabLayout: TabLayout? = null

    /**
     * Section now on show: HOME_MENU_ID (the default 0), FAVORITES_MENU_ID or HISTORY_MENU_ID.
     * Saved and restored by Icepick and read by onCreateLoader, the menu and the title handler.
     */
    @State @JvmField
    var m_currentMenuItemd: Int = 0
    /**
     * Non-empty only while the home list is filtered; onCreateLoader sets it to the query or null.
     * Used to refill the search box and to choose the analytics event.
     */
    @State @JvmField
    var m_searchFilterText: String? = null
    private var toolbarTitle: TextView? = null

    /**
     * Ignores the result when the adapter could not be built in onCreate or the cursor is null, so
     * the list then stays as it was.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (adapter != null && data != null) {
            adapter!!.swapCursor(data)
            // A new section or filter replaces the whole list, so the view jumps back to the first
            // row.
            recyclerView!!.scrollToPosition(0)
            sideIndexView!!.setIndexList(adapter!!.sections() as Array<String?>)
            // Search analytics are sent only for a filtered home list. A result of zero rows sends
            // the empty-search event, which also takes a context; any other count sends the plain
            // search event.
            if (!TextUtils.isEmpty(m_searchFilterText) && HOME_MENU_ID == m_currentMenuItemd) {
                if (data.count == 0) {
                    Analytics.sendSearchEmpty(this.baseContext, StaticData.lang, m_searchFilterText)
                } else {
                    Analytics.sendSearch(StaticData.lang, m_searchFilterText)
                }
            }
            // Redraws the index after setIndexList so that the new sections show.
            sideIndexView!!.invalidate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView, so views are inflated
        // with it.
        StaticData.changeToTheme(this, false)
        super.onCreate(savedInstanceState)
        // The section and filter saved in onSaveInstanceState come back before the drawer and list use them.
        Icepick.restoreInstanceState(this, savedInstanceState)
        setContentView(R.layout.mainscreen_activity)

        appBarLayout = findViewById(R.id.app_bar)
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.toolbar_title)
        setSupportActionBar(toolbar)

        val itemList: RecyclerView = findViewById(R.id.item_list)
        recyclerView = itemList
        // The divider follows the orientation of the layout manager declared for the list. The
        // cast assumes that manager is a LinearLayoutManager.
        recyclerView!!.addItemDecoration(
            DividerItemDecoration(
                itemList.context,
                (recyclerView!!.layoutManager as LinearLayoutManager).orientation
            )
        )

        // Clears pending image loads of recycled rows while the screen is in front
        recyclerListener = { holder ->
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                // Only these two holder types have a view to clear; any other holder is left
                // untouched.
                when (holder) {
                    is TitleListAdapter.TitleViewHolder -> GlideRequestManager.with(this).clear(holder.containerView)
                    is TitleListAdapter.ItemViewHolder -> GlideRequestManager.with(this).clear(holder.imageView)
                }
            }
        }
        recyclerView!!.addRecyclerListener(recyclerListener)
        // Hides the keyboard and pauses image loading while the list scrolls; see
        // ListScrollListener.
        recyclerView!!.addOnScrollListener(ListScrollListener(this))

        // If building the adapter throws, the list gets no adapter and a non-cancelable dialog
        // offers only closing the app. adapter then stays null, so the side index wiring below is
        // skipped and onLoadFinished ignores loaded data.
        try {
            adapter = TitleListAdapter(this)
            itemList.adapter = adapter
            itemList.setHasFixedSize(true)
        }catch (e: Exception){
            val alertDialog = android.app.AlertDialog.Builder(this)
            alertDialog.setTitle(getString(R.string.database_corrupted))
            // The message_size_base string is substituted into the message_100mb format string.
            val message = String.format(getString(R.string.message_100mb),getString(R.string.message_size_base))
            alertDialog.setMessage(message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.close_app),
                    CloseAppClickListener(this))
            alertDialog.create().show()
        }
        val layoutParams = itemList.layoutParams
        // Read before any loader runs, since onCreateLoader overwrites the end margin; layouts
        // without margin params give 0.
        endMargin = if (layoutParams is MarginLayoutParams) MarginLayoutParamsCompat.getMarginEnd(layoutParams) else 0
        sideIndexView = findViewById(R.id.side_index)

        sideIndexView!!.visibility = View.VISIBLE
        if(adapter != null && sideIndexView != null) {
            sideIndexView!!.setIndexList(adapter!!.sections() as Array<String?>)

            // Index clicks pass through debounce on lifecycleScope. The "#" entry expands the app
            // bar and opens the search box, which needs the options menu to exist already. Any
            // other letter scrolls the list so that the first row of that section sits 5 pixels
            // from the top.
            val sideCollector = debounce<String>(lifecycleScope) { section ->
                if (section == "#") {
                    appBarLayout!!.setExpanded(true)
                    searchMenuItem!!.expandActionView()
                } else {
                    val viewHolderPos = adapter!!.sectionIndexer.getPositionForSection(section)
                    (recyclerView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(viewHolderPos, 5)
                }
            }
            sideIndexView!!.setOnItemClickListener(sideCollector)
        }
        // createDrawerItems compares entries with m_currentMenuItemd, so it must run after the
        // Icepick restore above.
        val menuItems = createDrawerItems()
        drawer = DrawerBuilder(this).a().a(toolbar!!).b().c().a(*menuItems).a(DrawerItemClickListener(this)).a(savedInstanceState).h()
        drawer!!.a().setScrimColor(Color.TRANSPARENT)

        // The side index shows only on the unfiltered home list; onCreateLoader sets the same
        // visibility again when it runs.
        if (TextUtils.isEmpty(m_searchFilterText) && HOME_MENU_ID == m_currentMenuItemd) {
            sideIndexView!!.visibility = View.VISIBLE
        } else {
            sideIndexView!!.visibility = View.GONE
        }
        // Loader 0 is the only loader here. initLoader reuses an existing loader 0 that survived
        // recreation; otherwise onCreateLoader runs with no filter argument.
        supportLoaderManager.initLoader(0, null, this)
        // The rate prompt appears only when the activity is not already finishing and
        // RateDialogChecker allows it. The fragment is kept in rateDialog until onDestroy.
        if(!isFinishing) {
            val runRateDialog = RateDialogChecker.testRunRatedialog(applicationContext)
            if (runRateDialog) {
                rateDialog = RateDialogFragment()
                rateDialog?.show(supportFragmentManager, "dlgRate")
            }
        }
    }

    private var rateDialog: DialogFragment? = null
    /**
     * Resources follow the locale chosen by LocaleWrapper. SplitCompat.install lets this activity
     * reach code and resources from installed feature splits.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase))
        SplitCompat.install(this)
    }

    /**
     * Array order is display order. Only the three section entries are given a comparison with
     * m_currentMenuItemd. Settings, the email entry and About are actions rather than sections.
     */
    protected open fun createDrawerItems(): Array<IDrawerItem<*, *>> {
        val menuHome = PrimaryDrawerItem().a(getString(R.string.app_name)).a(FontAwesome.Icon.faw_home).a(HOME_MENU_ID.toLong()).c(HOME_MENU_ID == m_currentMenuItemd)
        val menuFavorites = PrimaryDrawerItem().a(R.string.Favorites).a(FontAwesome.Icon.faw_star).a(FAVORITES_MENU_ID.toLong()).c(FAVORITES_MENU_ID == m_currentMenuItemd)
        val menuHistory = PrimaryDrawerItem().a(R.string.history).a(FontAwesome.Icon.faw_history).a(HISTORY_MENU_ID.toLong()).c(HISTORY_MENU_ID == m_currentMenuItemd)
        val divider = DividerDrawerItem()
        val menuSettings = PrimaryDrawerItem().a(R.string.settings).a(FontAwesome.Icon.faw_gears).a(SETTINGS_MENU_ID.toLong())
        val divider3 = DividerDrawerItem()
        val menuSendTo = PrimaryDrawerItem().a(R.string.action_item_menu_recallemail).a(FontAwesome.Icon.faw_envelope).a(RECALL_EMAIL_MENU_ID.toLong())
        val menuAbout = PrimaryDrawerItem().a(R.string.About).a(FontAwesome.Icon.faw_info_circle).a(ABOUT_MENU_ID.toLong())

        return arrayOf(menuHome, menuFavorites, menuHistory, divider, menuSettings, divider3, menuSendTo, menuAbout)
    }

    /**
     * A search intent opens the search box with the query, without submitting it, and reloads the
     * home list filtered by it. Any other intent switches to the section named in the extra and
     * reloads. Both paths require onCreateOptionsMenu to have run first, because the search branch
     * dereferences searchMenuItem and searchView.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Intent.ACTION_SEARCH == intent.action) {
            val filter = intent.getStringExtra(SearchManager.QUERY)
            searchMenuItem!!.expandActionView()
            searchView!!.setQuery(filter, false)

            val bundle = Bundle()
            bundle.putString("filter", filter)
            supportLoaderManager.restartLoader(0, bundle, this)

        } else {
            this.m_currentMenuItemd = intent.getLongExtra(EXTRA_SELECTED_MENU_ITEM, 0).toInt()
            supportLoaderManager.restartLoader(0, null, this)
        }
    }

    /**
     * The bundle returned by drawer.a is the one both the superclass and Icepick write into, so
     * all saved state ends up together.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val bundle = drawer!!.a(outState)
        super.onSaveInstanceState(bundle)
        Icepick.saveInstanceState(this, bundle)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The search view is tied to this activity's searchable configuration, and setupSearchView
     * routes typed queries to the loader.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        this.menuInflater.inflate(R.menu.mainscreen_menu, menu)
        clearHistoryMenuItem = menu.findItem(R.id.clear_history)
        searchMenuItem = menu.findItem(R.id.action_search)
        val searchManager = this.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = searchMenuItem!!.actionView as SearchView
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(this.componentName))
        setupSearchView()
        // Refills a filter restored by Icepick; passing false shows the text without submitting a
        // new search.
        if (!TextUtils.isEmpty(m_searchFilterText)) {
            searchView!!.setQuery(m_searchFilterText, false)
        }
        return true
    }

    /**
     * Search appears only on the home list and clear history only on the history list. The drawer
     * calls invalidateOptionsMenu after a section change so that this runs again.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        searchMenuItem!!.isVisible = (m_currentMenuItemd == HOME_MENU_ID)
        clearHistoryMenuItem!!.isVisible = m_currentMenuItemd == HISTORY_MENU_ID

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            // Analytics are sent before the hook, whose default shows a confirmation dialog. The
            // result of the superclass is still returned.
            R.id.clear_history -> {
                Analytics.clearHistory()
                onClearHistoryRequested()
                super.onOptionsItemSelected(item)
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * The URI depends on the current section. For example, favorites gives FAVORITES_URI with
     * favorites=true, clears the filter and hides the index. Home with a "filter" of "abc" gives
     * FILTERED_URI?filter=abc and stores "abc". Home with no or an empty filter gives
     * CONTENT_TITLES_URI, shows the index and restores the layout's end margin.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val query = if (args != null && args.containsKey("filter")) args.getString("filter") else null
        val uri: Uri
        when (m_currentMenuItemd) {
            HISTORY_MENU_ID -> {
                uri = ContentContract.HistoryContract.CONTENT_HISTORY_URI.buildUpon().appendQueryParameter("favorites", "true").build()
                m_searchFilterText = null
                sideIndexView!!.visibility = View.GONE
                // With the index hidden, the list's end margin switches to
                // LayoutMetrics.getEndMargin(); the layout params are changed in place.
                var layoutParams = recyclerView!!.layoutParams as MarginLayoutParams
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, LayoutMetrics.getEndMargin(), layoutParams.bottomMargin)
                // Posting the event makes onChangeToolboxTitle pick a title for the new section.
                // The filtered home branch posts none.
                AppEventBus.getInstance().post(ToolboxTitleEvent())
            }
            FAVORITES_MENU_ID -> {
                uri = ContentContract.TitlesContract.FAVORITES_URI.buildUpon().appendQueryParameter("favorites", "true").build()
                m_searchFilterText = null
                sideIndexView!!.visibility = View.GONE
                var layoutParams = recyclerView!!.layoutParams as MarginLayoutParams
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, LayoutMetrics.getEndMargin(), layoutParams.bottomMargin)
                AppEventBus.getInstance().post(ToolboxTitleEvent())
            }
            else -> {
                if (!TextUtils.isEmpty(query)) {
                    uri = ContentContract.TitlesContract.FILTERED_URI.buildUpon().appendQueryParameter("filter", query).build()
                    m_searchFilterText = query
                    sideIndexView!!.visibility = View.GONE
                    var layoutParams = recyclerView!!.layoutParams as MarginLayoutParams
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, LayoutMetrics.getEndMargin(), layoutParams.bottomMargin)
                } else {
                    uri = ContentContract.TitlesContract.CONTENT_TITLES_URI
                    m_searchFilterText = null
                    sideIndexView!!.visibility = View.VISIBLE
                    var layoutParams = recyclerView!!.layoutParams as MarginLayoutParams
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, endMargin, layoutParams.bottomMargin)
                    AppEventBus.getInstance().post(ToolboxTitleEvent())
                }
            }
        }
        // No projection, selection or sort order is passed; the URI alone decides which rows come
        // back.
        return CursorLoader(this, uri, null, null, null, null)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Releases the adapter's cursor when the loader goes away; the adapter may already be
        // null.
        adapter?.changeCursor(null)
    }

    /**
     * A settings change that needs a restart relaunches from FirstPrepare. The flag is cleared
     * first so the next resume does not restart again.
     */
    override fun onResume() {
        super.onResume()
        if (StaticData.isSettingsChangeNeedRestartApp) {
            StaticData.isSettingsChangeNeedRestartApp = false
            val mgrIntent = Intent(this, FirstPrepare::class.java)
            MyApplication.start(this)
            // Below API 29 the relaunch is scheduled through AlarmManager 500 ms ahead and this
            // activity finishes. From 29 on, FirstPrepare starts at once in a new task that
            // replaces the current one.
            if (Build.VERSION.SDK_INT < 29) {
                val mPendingIntent = PendingIntent.getActivity(applicationContext, 0, mgrIntent, 0)
                val mgr: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent)
                finish()
            } else {
                mgrIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                super.startActivity(mgrIntent)
                finish()
            }
        }

        // Registering here and unregistering in onPause means bus events reach this screen only
        // while it is resumed. A fresh ToolboxTitleEvent then recomputes the title for the current
        // section.
        AppEventBus.getInstance().register(this)
        AppEventBus.getInstance().post(ToolboxTitleEvent())
    }

    override fun onPause() {
        AppEventBus.getInstance().unregister(this)
        super.onPause()
    }

    protected open fun onClearHistoryRequested() = this.showClearHistoryDialog()
    /**
     * Releases view references and removes the listeners added in onCreate and by the search view,
     * so none of them keep the destroyed activity reachable.
     */
    override fun onDestroy() {
        super.onDestroy()
        toolbar = null
        adapter = null
        if(recyclerView != null) {
            recyclerView!!.clearOnScrollListeners()
            recyclerView!!.removeRecyclerListener(recyclerListener)
            recyclerView = null
        }
        if(sideIndexView != null) {
            sideIndexView!!.setOnItemClickListener(null)
            sideIndexView = null
        }
        searchMenuItem = null
        if(searchView != null) {
            searchView!!.setOnQueryTextListener(null)
            searchView = null
        }
        drawer = null
        appBarLayout = null
        tabLayout = null
        toolbarTitle = null
        rateDialog = null
    }

    /**
     * Title precedence: the event's favorites flag, then the event's own text, then the current
     * section (favorites or history), and otherwise the app name. A default event on the history
     * section therefore shows the history title. toolbarTitle must already be set by onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onChangeToolboxTitle(e: ToolboxTitleEvent) {
        var title = resources.getString(R.string.app_name)
        when {
            e.isFavorites() -> {
                title = resources.getString(R.string.Favorites)
            }
            !e.titleText().isNullOrEmpty() -> {
                title = e.titleText()
            }
            (FAVORITES_MENU_ID == m_currentMenuItemd) -> {
                title = getString(R.string.Favorites)
            }
            (HISTORY_MENU_ID == m_currentMenuItemd) -> {
                title = getString(R.string.history)
            }
        }
        toolbarTitle!!.text = title
        // A stored filter reopens the search box with its text each time a title event arrives.
        if(!TextUtils.isEmpty(m_searchFilterText)) {
            MenuItemCompat.expandActionView(searchMenuItem)
            searchView!!.setQuery(m_searchFilterText, false)
        }
        // A new SearchViewHelper is attached on every title event once the search view exists.
        if(searchView != null) {
            setupSearchView()
        }
    }

    /**
     * Hook for drawer ids not handled by DrawerItemClickListener; it does nothing by default.
     */
    protected open fun onUnhandledMenuItem(identifier: Int) { }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onClickUrl(e: UrlClickEvent) {
        val bundle = Bundle()
        bundle.putString("url", e.url())
        val detailFragment = DetailFragment()
        detailFragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.item_detail_container, detailFragment).addToBackStack("DetailFragment").commit()
    }

    /**
     * Acts only while the activity is resumed. Every scroll state change first hides the keyboard
     * of the search view; any failure there is logged and scrolling handling continues.
     */
    private class ListScrollListener(private val activity: BaseItemListActivity) :
            RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(view: RecyclerView, scrollState: Int) {
            if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                val searchView: SearchView?
                val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (activity.searchView != null) {
                    try {
                        searchView = activity.searchView
                        inputManager.hideSoftInputFromWindow(searchView!!.windowToken, 0)
                    } catch (e: Exception) {
                        Log.e(LOG_TAG, e.localizedMessage)
                    }
                }
                when (scrollState) {
                    // Image requests are paused while the finger drags or the list settles, and
                    // resumed at idle only when this flag shows they were paused.
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        activity.isScrolling = true
                        GlideRequestManager.with(activity).pauseRequests()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (activity.isScrolling) {
                            GlideRequestManager.with(activity).resumeRequests()
                        }
                        activity.isScrolling = false
                    }
                }
            }
        }
    }

    /**
     * Stateless, so a single object serves every dialog that uses it.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }
    }

    private class CloseAppClickListener(private val activity: BaseItemListActivity) :
            DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
            activity.finish()
        }
    }

    private class ConsentClickListener(private val activity: BaseItemListActivity, private val action: () -> Unit) :
            DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            StaticData.setConsentPrivacyPolicy(activity.baseContext)
            dialog.dismiss()
            action()
        }
    }

    /**
     * The database is reached through the application context. Clearing the adapter's cursor
     * empties the list without a reload. Any exception is shown to the user through
     * MyApplication.showError instead of being thrown.
     */
    private fun clearHistory(activity: BaseItemListActivity) {
        try {
            val context: Context = MyApplication.getAppContext()
            DatabaseManager.getInstance(context).clearHistory()
            activity.adapter!!.changeCursor(null)
        } catch (e: Exception) {
            MyApplication.showError(activity, e.localizedMessage)
        }
    }

    private class FinishClickListener(private val activity: BaseItemListActivity) :
            DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            activity.finish()
        }
    }

    /**
     * Inner class, so it updates the outer m_currentMenuItemd and loader directly. Section entries
     * change the section, refresh the options menu and restart loader 0. Action entries only
     * choose an intent, which is started after the when.
     */
    private inner class DrawerItemClickListener(private val activity: BaseItemListActivity) : Drawer.OnDrawerItemClickListener {
        override fun a(drawerItem: IDrawerItem<*, *>?): Boolean {
            var intent: Intent? = null
            if (drawerItem != null) {
                when (drawerItem.identifier.toInt()) {
                    HOME_MENU_ID, FAVORITES_MENU_ID -> {
                        m_currentMenuItemd = drawerItem.identifier.toInt()
                        activity.invalidateOptionsMenu()
                        drawer!!.a(drawerItem)
                        supportLoaderManager.restartLoader(0, null, activity)
                    }
                    ABOUT_MENU_ID -> intent = Intent(activity, AboutActivity::class.java)
                    // Clearing the flag before settings open means onResume restarts the app only
                    // if the settings screen sets it again.
                    SETTINGS_MENU_ID -> {
                        StaticData.isSettingsChangeNeedRestartApp = false
                        intent = Intent(activity, SettingsActivity::class.java)
                    }
                    RECALL_EMAIL_MENU_ID -> {
                        SupportMailer.send(activity, activity.getString(R.string.emailSupport), activity.getString(R.string.app_name), "menu", activity.getString(R.string.changeEmail))
                    }
                    HISTORY_MENU_ID -> {
                        m_currentMenuItemd = drawerItem.identifier.toInt()
                        activity.invalidateOptionsMenu()
                        drawer!!.a(drawerItem)
                        supportLoaderManager.restartLoader(0, null, activity)
                    }
                    else -> {
                        // Any id not listed here, including those added by subclasses in
                        // createDrawerItems, reaches the subclass hook.
                        activity.onUnhandledMenuItem(drawerItem.identifier.toInt())
                    }
                }
            }
            if (intent != null) {
                startActivity(intent)
            }
            return false
        }
    }
    /**
     * Non-cancelable confirmation: the positive button clears history and the negative one only
     * dismisses.
     */
    protected fun showClearHistoryDialog() {
        val builder = AlertDialog.Builder(this)
        with(builder) {
            setMessage(R.string.alert_clear_hisory_msg)
                    .setTitle(R.string.alert_clear_hisory_title)
            setPositiveButton(R.string.privacy_policy_dialog_ok)
            { dialog, id ->
                clearHistory(this@BaseItemListActivity)
                dialog.dismiss()
            }
            setNegativeButton(R.string.privacy_policy_dialog_cancel, DismissClickListener)
            setCancelable(false)
        }
        with(builder.create()) {
            show()
            // The message view exists only after show(). Its movement method makes links in the
            // message text clickable.
            val tv = this.findViewById<TextView>(android.R.id.message)
            if (tv != null) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }


    /**
     * Each call builds a new SearchViewHelper. A query it reports restarts loader 0 with a
     * "filter" argument, the same path onNewIntent uses for search intents. searchView must
     * already be created by onCreateOptionsMenu.
     */
    private fun setupSearchView() {
        val handler = SearchViewHelper(this, object : SearchViewHelper.SearchQueryListener {
            override fun onQuery(query: String) {
                val bundle = Bundle()
                bundle.putString("filter", query)
                supportLoaderManager.restartLoader(0, bundle, this@BaseItemListActivity)
            }
        })
        handler.attach(searchView!!)
    }
}
