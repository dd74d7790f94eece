package app.itemslist

/**
 * State of the main screen's search modes, held by [MainScreenViewModel.searchState].
 * audioQuery starts as the full-text search count read at start; the list sets it to the number
 * of titles each full-text search finds (0 after other loads). matchCount reads the same value.
 */
data class MainScreenState(
    val audioQuery: Int,
    val shouldRefreshList: Boolean,
    val audioState: AudioState,
    val linkInfo: UiEvent,
    /** True while the filters bar is hidden (an empty result); the hint views show then. */
    val hidden: Boolean = false,
) {
    val matchCount: Int
        get() = audioQuery
}

/** Name search mode: EMPTY_DATA = name chip on, CLICK = off, CLICK_FILTER = switching. */
sealed class AudioState {
    object EMPTY_DATA : AudioState()
    object FULLTEXT_MODE_CLICK : AudioState()
    object FULLTEXT_MODE_CLICK_FILTER : AudioState()
}

/** Base of the full-text chip states and of the events shown in its place. */
sealed class UiEvent

/** Full-text chip states: ERROR = checked, OK = unchecked, the others the install steps. */
sealed class LinkInfo : UiEvent() {
    object NONE : LinkInfo()
    object ERROR : LinkInfo()
    object OK : LinkInfo()
    object FULLTEXT_LOADING : LinkInfo()
    object FULLTEXT_DISABLED : LinkInfo()
    object FULLTEXT_IDLE : LinkInfo()
    object FULLTEXT_ERROR : LinkInfo()
}

/** Download progress of the full-text index. */
data class DownloadProgressState(val progress: Float) : UiEvent()

/** Install progress of the full-text index. */
data class SubmitReportCoroutine(val progress: Float) : UiEvent()

/** The index is being put in place; the chip waits. */
object EmitContinuation : UiEvent()

/** Parameters the list loader was last restarted with. */
data class SearchFilterHolder(
    val filter: String? = null,
    val byName: Boolean = false,
    val byFulltext: Boolean = false,
    val categoryId: Int = 0,
)
