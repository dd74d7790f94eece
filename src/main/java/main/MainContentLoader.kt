package main

import androidx.lifecycle.lifecycleScope
import app.itemslist.collectWhenStarted
import app.itemslist.loadEmptyCategory
import app.itemslist.repeatAdsBannerCollector
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts the main screen's content: the banner states, the search state on the chips, and the
 * list of the top category.
 */
suspend fun ItemsListActivity.loadMainContent() {
    lifecycleScope.launch { repeatAdsBannerCollector(this@loadMainContent) }
    lifecycleScope.launch { collectWhenStarted() }
    loadEmptyCategory(this)
}

/** Runs [block] on the main thread. */
suspend fun runMainLaunch(block: () -> Unit) {
    withContext(Dispatchers.Main) { block() }
}
