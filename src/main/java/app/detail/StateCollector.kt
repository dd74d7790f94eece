package app.detail

import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.VideoInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlin.Pair

/**
 * One collector serves the article screen's flows, and type decides the casts: 0 Detail on
 * DetailActivityBase, 1 Pair on DetailFragment. A mismatched type and target throws
 * ClassCastException.
 */
class StateCollector(private val target: Any, private val type: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                val detail = value as Detail
                val activity = target as DetailActivityBase

                // Ids of zero or below start no preview load.
                if (detail.id > 0) {
                    // The block is suspended whenever the activity is not resumed.
                    activity.lifecycleScope.launchWhenResumed {
                        DetailPreviewLoader(activity, detail)()
                    }
                }
            }
            1 -> {
                // Generic types are erased, so this cast only checks for a Pair; a wrong element
                // type fails later, where it is used.
                val (detail, videos) = value as Pair<Detail, List<VideoInfo>>

                val fragment = target as DetailFragment

                fragment.lifecycleScope.launchWhenResumed {
                    DetailPreparationLauncher(detail, fragment, videos).start()
                }
            }
        }
    }
}
