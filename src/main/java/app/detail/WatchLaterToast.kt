package app.detail

import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.dictionaries.dictionary6.R

class WatchLaterToast {
    suspend fun show() {
        val appAccess = MyApplication.appAccess
        val appContext = AppAccess.context()
        // Passes the links_added_to_watch_later text, read through the context from AppAccess.context, to
        // AppAccess.showToast with appAccess.
        AppAccess.showToast(
            appAccess,
            appContext.resources.getString(R.string.links_added_to_watch_later)
        )
    }
}
