/*
 * A zero-argument function object for a DetailActivityBase whose kind code selects the action:
 * launch a toast, or return the owner's view-model store or creation extras.
 */
package app.detail

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class WatchLaterSuccessCallback(
    private val owner: DetailActivityBase,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                owner.lifecycleScope.launch {
                    showWatchLaterToast()
                }
            }
            1 -> return owner.viewModelStore
            else -> return owner.defaultViewModelCreationExtras
        }
        return Unit
    }
}
