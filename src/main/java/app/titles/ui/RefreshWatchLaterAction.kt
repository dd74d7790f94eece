/*
 * Posts a refresh event for the watch-later list on the default EventBus, so any registered
 * subscriber can react to it.
 */
package app.titles.ui

import com.sylerel.medical.app.events.EventRefreshWatchLater
import org.greenrobot.eventbus.EventBus

class RefreshWatchLaterAction {
    suspend operator fun invoke() {
        EventBus.getDefault().post(EventRefreshWatchLater())
    }
}
