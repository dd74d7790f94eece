package app.itemslist

import app.fulltext.FulltextUpdate

/** Told when the shown data changed under the list (history or watch later cleared): reloads it. */
class DataChangeNotifier(private val activity: MainActivity) {
    fun send(update: FulltextUpdate) {
        activity.supportLoaderManager.restartLoader(0, activity.viewModel.buildSearchArgs(activity.searchQuery), activity)
    }
}
