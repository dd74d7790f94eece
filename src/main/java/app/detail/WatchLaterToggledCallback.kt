package app.detail

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** Success callback of a watch-later toggle from the article: the toast, on the host's scope. */
class WatchLaterToggledCallback(
    private val owner: DetailActivityBase,
    private val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(added: Boolean) {
        owner.lifecycleScope.launch { showWatchLaterToast(added) }
    }
}
