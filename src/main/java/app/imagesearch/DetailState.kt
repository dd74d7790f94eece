package app.imagesearch

import android.net.Uri
import app.dalridex.EntityClassificationUI

/** What the recognition screen sends its view model. */
sealed class DetailEvent

/** Analyze after the rewarded ad is shown (DetailFragment starts it). */
object AnalyzeRequestEvent : DetailEvent()

/** Analyze with no ad to wait for: premium, or the rewarded ad was watched. */
object AdsDisabledEvent : DetailEvent()

object ShareBtnEvent : DetailEvent()

/** A result was tapped: open its dictionary entry. */
data class RecognitionShowLinkEvent(val item: EntityClassificationUI) : DetailEvent()

/** A recognition as the screen shows it. */
data class DalriDexUI(
    val items: List<EntityClassificationUI>,
    val errorMessage: String?,
    val infoMessage: String?,
    val imageUrl: String?,
    val shareLink: String?,
)

/** The recognition screen's state; the screen renders each new one. */
sealed class UiState

object StartState : UiState()

/** Not a data class: a failure that repeats the last one is still a new state, and renders. */
class ErrorState(val message: String, val retryIdentify: Boolean) : UiState()

data class ImageLoadedState(val imageUri: Uri) : UiState()

data class ImageAnalyzeState(val dalriDexUI: DalriDexUI) : UiState()

data class ResultsLoadedState(val dalriDexUI: DalriDexUI) : UiState()

/** One-off requests from the view model to the screen. */
sealed class ScreenEvent

object ShowAnalyze : ScreenEvent()

/** Show this image again as if it had just been picked. */
data class ShowImgIdentify(val uri: Uri) : ScreenEvent()
