/*
 * This view model runs image searches. A picked photo is remembered under a mutex. An analyze
 * request decodes the photo to a Bitmap on the IO dispatcher and stores the repository's search
 * id. results combines searchId with searchState and re-observes the repository whenever either
 * changes. Each SearchResponse is mapped to a SearchUiState by a SearchFlowCollector in mode 0,
 * and that collector is given the searchState value at the time. Feedback state is exposed
 * read-only, while FeedbackSubmitter writes it through mutableFeedbackState.
 */
package app.imagesearch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.logging.AppLogger
import app.dalridex.ImageSearchRepository
import qa.citation.QaResult
import com.appodeal.ads.utils.reflection.AppAccess
import com.soft24hours.dictionaries.dictionary6.R
import java.util.Objects
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ImageSearchViewModel(
    val repository: ImageSearchRepository
) : ViewModel() {

    var imageUri: Uri? = null

    var searchJob: Job? = null

    /**
     * When a search job fails without handling, searchState becomes ErrorState with the
     * exception's message, or empty text if it has none.
     */
    val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        searchState.value = ErrorState(throwable.message.orEmpty())
    }

    /**
     * The mutex serializes the pick coroutine's write of imageUri against an analysis reading it
     * and decoding the photo.
     */
    val mutex = Mutex()

    // Identifier of the current search, -1 while none is known
    val searchId = MutableStateFlow(-1L)

    // Состояние поиска
    val searchState = MutableStateFlow<SearchState>(IdleState)

    // Состояние обратной связи
    val mutableFeedbackState = MutableStateFlow<QaResult?>(null)
    val feedbackStates: StateFlow<QaResult?> = mutableFeedbackState.asStateFlow()

    // Результаты поиска (реактивный поток)
    @OptIn(ExperimentalCoroutinesApi::class)
    val results: StateFlow<SearchUiState> = combine(searchId, searchState) { id, state -> id to state }
        .transformLatest<Pair<Long, SearchState>, SearchUiState> { (id, state) ->
            repository.observeSearch(id).collect(SearchFlowCollector(this, state, 0L))
        }
        .catch { throwable ->
            emit(ErrorUiState(throwable.message ?: AppAccess.string(R.string.search_by_image_v2_unknown_error), false))
        }
        .stateIn(viewModelScope, SharingStarted.Lazily, InitialUiState)

    /**
     * Decoding runs on the IO dispatcher, and the stream is closed afterwards by use.
     */
    suspend fun decodeImage(uri: Uri): Bitmap = withContext(Dispatchers.IO) {
        AppAccess.app().contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
    }

    // Обработка входящих событий
    fun onEvent(event: io.sentry.config.a_2) {
        when (event) {
            is ImageSelectedEvent -> {
                // A new photo drops any earlier search state before its Uri is stored.
                searchState.update { IdleState }
                viewModelScope.launch {
                    mutex.withLock { imageUri = event.imageUri }
                }
            }

            is ErrorEvent -> searchState.update { ErrorState(event.error) }

            is AnalyzeRequestEvent -> {
                searchState.update { AnalyzingState }
                // Evaluated only when debug logging is enabled
                if (AppLogger.isLoggable(3)) {
                    Objects.toString(searchState.value)
                }
                // Only the newest analysis keeps running.
                searchJob?.cancel()
                searchJob = viewModelScope.launch(exceptionHandler) {
                    mutex.withLock {
                        // When no photo is stored, the state stays AnalyzingState and no id is
                        // set.
                        val uri = imageUri ?: return@withLock
                        // Decoding happens while the lock is held, so a pick made during decoding
                        // waits until this analysis has read its photo.
                        searchId.value = repository.analyzeImage(decodeImage(uri))
                    }
                }
            }

            // In mode 0, DisabledState is handled like AnalyzingState by SearchFlowCollector.
            AdsDisabledEvent -> searchState.update { DisabledState }
        }
    }
}
