/*
 * Pairs the latest detail and videos, re-emitting when either flow changes after both have
 * emitted, and hands the pairs to StateCollector.
 */
package app.detail

import kotlinx.coroutines.flow.combine

class StateFlowCollector(private val fragment: DetailFragment) {

    suspend fun start() {
        combine(
            fragment.viewModel.detailStateFlow,
            fragment.viewModel.videoEventsFlow
        ) { detail, videos ->
            detail to videos
        }
            .collect(StateCollector(fragment, 1))
    }
}
