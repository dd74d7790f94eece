/*
 * Handles uncaught exceptions in coroutines that carry this element in their context. Every
 * exception is logged. Unless it is a cancellation, the detail fragment's view model then receives
 * an error event with a generic localized message.
 */
package app.imagesearch

import app.debug.DebugLog
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import com.soft24hours.dictionaries.dictionary6.R
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

// CoroutineExceptionHandler for the fragment
internal class FragmentExceptionHandler(
    private val fragment: DetailFragment,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Logging runs before the cancellation check, so cancellations are logged too.
        DebugLog.log("DetailFragment", exception) { exception.message }
        if (exception is CancellationException) return // Avoid treating cancellation as failure
        // The user sees only a fixed string resource, never the exception's own message.
        fragment.viewModel.onEvent(DetailEvent.ErrorEvent(fragment.getString(R.string.search_by_image_v2_unknown_error)))
    }
}
