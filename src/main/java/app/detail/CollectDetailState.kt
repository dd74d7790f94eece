package app.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun DetailActivityBase.collectDetailState() {
    // collect the view model's flow only while the activity is at least STARTED
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Collection is cancelled when the activity stops and starts again from scratch on the
        // next start.
        viewModel.detailStateFlow.collect(StateCollector(this@collectDetailState, 0))
    }
}
