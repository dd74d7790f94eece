package app.detail

import kotlinx.coroutines.flow.combine

class StateFlowCollector(private val viewModel: DetailFragment2) {

    suspend fun start() {
        // Emits nothing until both flows have emitted, then on every change of either.
        combine(
            viewModel.viewModel.detailStateFlow,
            viewModel.viewModel.videoEventsFlow
        ) { detail, labels ->
            detail to labels
        }
            .collect(StateCollector(viewModel, 1))
    }
}
