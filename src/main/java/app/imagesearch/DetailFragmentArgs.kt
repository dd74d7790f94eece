package app.imagesearch

import android.os.Bundle
import androidx.navigation.NavArgs

/** irDetailFragment's argument: the recognition's row id, -1 for a new one. */
data class DetailFragmentArgs(val taskId: Long = -1L) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putLong("taskId", taskId) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DetailFragmentArgs = DetailFragmentArgs(bundle.getLong("taskId", -1L))
    }
}
