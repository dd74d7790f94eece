/*
 * The recognition screen's view model turns screen events into UI states for one photo
 * recognition. An AdsDisabledEvent runs analyze, which copies the photo into app storage and
 * inserts a record for it when recognitionId is -1. It then collects SearchByImageFlow:
 * ErrorResult becomes ErrorState, and DoneState becomes ResultsLoadedState, read back from the
 * database. imageUri and recognitionId are shared by every path. onEvent and loadRecognitionTask
 * set them, and sendFeedback and share look up the record by recognitionId. One-off screen
 * commands go out through a buffered channel that is read as a flow.
 */
package app.imagesearch

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dalridex.ImageSearchRepository
import app.dalridex.DoneState
import app.dalridex.EntityClassificationUI
import app.dalridex.ErrorResult
import app.dalridex.FailedState
import app.dalridex.SearchByImageFlow
import app.data.photo.DalriDexEntity
import app.data.photo.EntityClassificationEntity
import com.appodeal.ads.utils.reflection.AppAccess
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The recognition screen's model: the picked photo, its analysis through SearchByImageFlow and
 * the stored result. recognitionId is the recognition's row id, -1 until one is stored.
 */
class ImageSearchViewModel(
    private val repository: ImageSearchRepository = ImageSearchRepository.get(AppAccess.context()),
) : ViewModel() {

    /**
     * It is public and mutable, and every record lookup in this class uses its current value.
     * onEvent resets it and analyze sets it after inserting a record.
     */
    val recognitionId = MutableStateFlow(-1L)

    /**
     * It starts at StartState and only this class writes it; the screen reads it through uiState.
     */
    private val state = MutableStateFlow<UiState>(StartState)
    val uiState: StateFlow<UiState> = state

    /**
     * With a buffer, send only suspends once the buffer is full. receiveAsFlow hands each event to
     * a single collector, so the screen should keep one collector.
     */
    private val screenEvents = Channel<ScreenEvent>(Channel.BUFFERED)
    val events: Flow<ScreenEvent> = screenEvents.receiveAsFlow()

    /**
     * analyze returns without doing anything while this is null.
     */
    private var imageUri: Uri? = null
    /**
     * This holds the running analysis so that a new analyze can cancel it first. Only one
     * collection then writes state.
     */
    private var analysis: Job? = null

    fun onEvent(event: DetailEvent) {
        when (event) {
            is ImageSelectedEvent -> {
                // Another photo starts a new recognition; the same one retries the stored one.
                if (event.imageUri != imageUri) recognitionId.value = -1L
                // The photo is only remembered here. Nothing is stored until analyze runs.
                imageUri = event.imageUri
                state.value = ImageLoadedState(event.imageUri)
            }
            is ErrorEvent -> state.value = ErrorState(event.error, false)
            // The screen shows the rewarded ad; its reward comes back as AdsDisabledEvent.
            AnalyzeRequestEvent -> {}
            // Each reward starts a new analysis of the current photo.
            AdsDisabledEvent -> analyze()
            // share suspends for a database read, so it needs a coroutine.
            ShareBtnEvent -> viewModelScope.launch { share() }
            is RecognitionShowLinkEvent -> openEntry(event.item)
        }
    }

    /** A stored recognition: its results, its polling resumed, or its photo to analyze again. */
    suspend fun loadRecognitionTask(id: Long) = withContext(repository.ioDispatcher) {
        // This runs on the IO dispatcher, and an unknown id leaves all state unchanged.
        val record = repository.dalriDexDao.findById(id) ?: return@withContext
        // A record with no image leaves imageUri null, so the else branch below sends nothing.
        imageUri = record.imageUri?.let(Uri::parse)
        when {
            // A record whose description equals FailedState's text goes straight to its stored
            // results. A record that has a server taskId runs analyze again. Any other record asks
            // the screen to show its photo for identification.
            record.description == FailedState.toString() -> showResults(id)
            record.taskId != null -> analyze()
            else -> imageUri?.let { screenEvents.send(ShowImgIdentify(it)) }
        }
    }

    /** Sends the user's verdict on the shown result, with the dialog's reason for a thumbs-down. */
    suspend fun sendFeedback(thumbsUp: Boolean, debugSwitchAdapter: Any?, reason: FeedbackRequest?) {
        // It returns silently when there is no record for the current id or the record has no
        // taskId.
        val serverTaskId = withContext(repository.ioDispatcher) { repository.dalriDexDao.findById(recognitionId.value) }?.taskId ?: return
        // For a thumbs-up, reason is null, so both reason fields are sent as null.
        val request = FeedbackRequest(serverTaskId, thumbsUp, reason?.reportReason, reason?.otherReasonDetails)
        try {
            val token = repository.tokenManager.getAuthorization(false)
            val response = repository.networkDataSource.sendFeedback(token, request)
            // A non-success reply shows its HTTP status code in the toast. For example, 401 is
            // formatted into the auth-failed text.
            if (!response.rawResponse.isSuccessful) {
                AppAccess.showToast(null, AppAccess.string(R.string.search_by_image_v2_error_auth_failed, response.rawResponse.code.toString()))
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the general catch below does not swallow it.
            throw e
        } catch (e: Exception) {
            // Any other failure becomes a toast with the exception's message, or the unknown-error
            // text when there is none.
            AppAccess.showToast(null, e.message ?: AppAccess.string(R.string.search_by_image_v2_unknown_error))
        }
    }

    private fun analyze() {
        val uri = imageUri ?: return
        // The previous job is cancelled before the new one is launched.
        analysis?.cancel()
        // The recognition's database calls block, so it runs on the IO dispatcher.
        analysis = viewModelScope.launch(repository.ioDispatcher) {
            try {
                var id = recognitionId.value
                // A record is inserted only for a new recognition. A retry of the same photo
                // reuses the stored id, and with it the stored copy.
                if (id == -1L) {
                    id = repository.dalriDexDao.insert(DalriDexEntity(imageUri = storeImage(uri).toString()))
                    recognitionId.value = id
                }
                // The progress state shows the picked photo's Uri, not the stored copy's.
                state.value = ImageAnalyzeState(DalriDexUI(emptyList(), null, null, imageUri.toString(), null))
                // This collects until the flow ends. ErrorState's second argument is true here and
                // false for ErrorEvent.
                SearchByImageFlow(repository, id).collect(FlowCollector { result ->
                    when (result) {
                        is ErrorResult -> state.value = ErrorState(result.message, true)
                        // Results are read back from the database, not taken from the flow.
                        DoneState -> showResults(id)
                    }
                })
            } catch (e: CancellationException) {
                // Cancelling the job must stay a cancellation, not turn into ErrorState.
                throw e
            } catch (e: Exception) {
                // Any other failure, including a failed copy in storeImage, ends in ErrorState.
                state.value = ErrorState(e.message ?: AppAccess.string(R.string.search_by_image_v2_unknown_error), true)
            }
        }
    }

    /** Copies the photo into the app's search_images folder, where the list and share find it. */
    private fun storeImage(uri: Uri): Uri {
        // mkdirs also succeeds when the folder already exists, and its result is ignored.
        val folder = File(AppAccess.context().filesDir, "search_images").apply { mkdirs() }
        // The timestamp prefix keeps copies of same-named photos apart. For example, content
        // ending in IMG.jpg picked at 1234 ms becomes 1234_IMG.jpg, and the name falls back to
        // image.jpg when the Uri has no path segment.
        val file = File(folder, "${System.currentTimeMillis()}_${uri.lastPathSegment ?: "image.jpg"}")
        // A null stream throws here, and analyze's catch turns that into ErrorState.
        AppAccess.context().contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        // The record stores this file: Uri as a string, and share turns its path back into a File.
        return Uri.fromFile(file)
    }

    private suspend fun showResults(id: Long) {
        // Called on the IO dispatcher.
        val record = repository.dalriDexDao.findById(id) ?: return
        val items = repository.dalriDexDao.classifications(id).map { toUiItem(it) }
        // info prefers the improvement suggestion. Otherwise it uses the message only when the
        // record is not an error.
        val info = record.improvementSuggestion ?: record.message.takeUnless { record.error }
        // errorMessage is the message only for an error record. For example, error=true, message
        // "x" and no suggestion give errorMessage "x" and info null.
        state.value = ResultsLoadedState(
            DalriDexUI(items, record.message.takeIf { record.error }, info, record.imageUri, null)
        )
    }

    /** A possible entity with the dictionary title its entity id names (-1: none). */
    private suspend fun toUiItem(row: EntityClassificationEntity): EntityClassificationUI {
        // An entityId of -1 means no dictionary entry, and openEntry later skips any negative id.
        val titleId = if (row.entityId == -1) -1 else RepoItems.getTitleByEntityId(row.entityId).id
        // The fraction is truncated, not rounded. For example, 0.876 gives 87 and the label "87%".
        val percent = (row.confidence * 100).toInt()
        // The last argument is true only at confidence 0.8 or higher.
        return EntityClassificationUI(
            row.id, row.name, row.nameEn, titleId, null, row.confidence, "$percent%", row.description,
            row.confidence >= 0.8f
        )
    }

    private fun openEntry(item: EntityClassificationUI) {
        // Items with no dictionary entry (itemId -1) open nothing.
        if (item.itemId < 0) return
        val context = AppAccess.context()
        // NEW_TASK is required when starting an activity from a context that is not an Activity.
        context.startActivity(
            Intent(context, DetailActivity::class.java)
                .putExtra("item_id", item.itemId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Sends the shown result as text, with its photo when the photo is still there. */
    private suspend fun share() {
        // Sharing only works while results are shown.
        val ui = (state.value as? ResultsLoadedState)?.dalriDexUI ?: return
        val record = withContext(repository.ioDispatcher) { repository.dalriDexDao.findById(recognitionId.value) } ?: return
        val text = StringBuilder()
        text.append(AppAccess.string(R.string.search_by_image_v2_share_text_recognition_results)).append("\n")
        // lastUpdateTime is read as epoch milliseconds and formatted in the default locale's
        // date-time style.
        val time = DateFormat.getDateTimeInstance().format(Date(record.lastUpdateTime))
        text.append(AppAccess.string(R.string.search_by_image_v2_share_text_time, time)).append("\n")
        (ui.errorMessage ?: record.message)?.let {
            text.append("\n").append(AppAccess.string(R.string.search_by_image_v2_share_text_message, it)).append("\n")
        }
        record.improvementSuggestion?.let {
            text.append("\n").append(AppAccess.string(R.string.search_by_image_v2_share_text_suggestions, it)).append("\n")
        }
        if (ui.items.isNotEmpty()) {
            text.append("\n").append(AppAccess.string(R.string.search_by_image_v2_share_text_detected_items)).append("\n")
            ui.items.forEach { item ->
                text.append("- ${item.name} (${item.confidencePercentage})").append("\n")
                // An item's description goes on an indented line of its own, and only when it is
                // non-empty.
                item.description.takeIf { it.isNotEmpty() }?.let { text.append("  ").append(it).append("\n") }
            }
        }
        text.append("\n").append(AppAccess.string(R.string.search_by_image_v2_share_text_title_for_download_url)).append("\n")
        text.append("https://download.example/app").append("\n")

        val context = AppAccess.context()
        // The photo is attached only when imageUrl's path names an existing regular file.
        val file = ui.imageUrl?.let { Uri.parse(it).path }?.let(::File)?.takeIf { it.isFile }
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text.toString())
        if (file != null) {
            intent.type = "image/*"
            // FileProvider needs a provider declared under exactly this authority, the package
            // name plus ".fileprovider".
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file))
            // This lets the receiving app read the shared file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.type = "text/plain"
        }
        // The chooser also needs NEW_TASK for the same reason as openEntry.
        context.startActivity(
            Intent.createChooser(intent, AppAccess.string(R.string.search_by_image_v2_share_text_recognition_results))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
