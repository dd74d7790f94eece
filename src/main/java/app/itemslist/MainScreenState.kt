package app.itemslist

/**
 * State of the main screen's search modes, held by [MainScreenViewModel.searchState].
 * matchCount starts as the full-text search count read at start; the list sets it to the number
 * of titles each full-text search finds (0 after other loads).
 */
data class MainScreenState(
    val matchCount: Int,
    val shouldRefreshList: Boolean,
    val nameSearchMode: NameSearchMode,
    val fulltextState: UiEvent,
    /** True while the filters bar is hidden (an empty result); the hint views show then. */
    val hidden: Boolean = false,
)

/** Name search mode: EMPTY_DATA = name chip on, CLICK = off, CLICK_FILTER = switching. */
sealed class NameSearchMode {
    object EMPTY_DATA : NameSearchMode()
    object FULLTEXT_MODE_CLICK : NameSearchMode()
    object FULLTEXT_MODE_CLICK_FILTER : NameSearchMode()
}

/** Base of the full-text chip states and of the events shown in its place. */
sealed class UiEvent

/** Full-text chip states: ERROR = checked, OK = unchecked, the others the install steps. */
sealed class FulltextChipState : UiEvent() {
    object NONE : FulltextChipState()
    object ERROR : FulltextChipState()
    object OK : FulltextChipState()
    object FULLTEXT_LOADING : FulltextChipState()
    object FULLTEXT_DISABLED : FulltextChipState()
    object FULLTEXT_IDLE : FulltextChipState()
    object FULLTEXT_ERROR : FulltextChipState()
}

/** Download progress of the full-text index. */
data class DownloadProgressState(val progress: Float) : UiEvent()

/** Install progress of the full-text index. */
data class InstallProgressState(val progress: Float) : UiEvent()

/** The index is being put in place; the chip waits. */
object InstallPendingState : UiEvent()

/** Parameters the list loader was last restarted with. */
data class SearchFilterHolder(
    val filter: String? = null,
    val byName: Boolean = false,
    val byFulltext: Boolean = false,
    val categoryId: Int = 0,
)
