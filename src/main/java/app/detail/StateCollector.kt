package app.detail

import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.VideoInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlin.Pair

/**
 * One collector serves the article screen's flows, and type decides the casts: 0 Detail on
 * DetailActivity2, 1 Pair on DetailFragment2. A mismatched type and target throws
 * ClassCastException.
 */
class StateCollector(private val target: Any, private val type: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                val v = value as Detail
                val t = target as DetailActivity2

                // Ids of zero or below start no preview load.
                if (v.id > 0) {
                    // The block is suspended whenever the activity is not resumed.
                    t.lifecycleScope.launchWhenResumed {
                        DetailPreviewLoader(t, v)()
                    }
                }
            }
            1 -> {
                // Generic types are erased, so this cast only checks for a Pair; a wrong element
                // type fails later, where it is used.
                val (detail, screenData) = value as Pair<Detail, List<VideoInfo>>

                val t = target as DetailFragment2

                t.lifecycleScope.launchWhenResumed {
                    DetailPreparationLauncher(detail, t, screenData).start()
                }
            }
        }
    }
}
