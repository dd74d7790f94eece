package app.titles.ui

import about.AboutLinks
import com.sylerel.medical.app.events.EventRefreshWatchLater

class RefreshWatchLaterAction {
    suspend operator fun invoke() {
        // Posts the refresh event. Nothing here waits for handlers to run.
        AboutLinks.getInstance().post(EventRefreshWatchLater())
    }
}
