/*
 * Holds the detail screen state shared by everything scoped to the activity: the current Detail,
 * which starts empty, exposed as a StateFlow, and video lists exposed as a SharedFlow.
 */
package app.detail

import androidx.lifecycle.ViewModel
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.VideoInfo
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

class DetailViewModel : ViewModel() {
    val detailState = MutableStateFlow(Detail())
    val detailStateFlow: StateFlow<Detail> = detailState

    /**
     * Replaying one value with DROP_OLDEST means emit never suspends, and a collector that starts
     * late still gets the latest list.
     */
    val videoEvents = MutableSharedFlow<List<VideoInfo>>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val videoEventsFlow: SharedFlow<List<VideoInfo>> =  videoEvents.asSharedFlow()
}
