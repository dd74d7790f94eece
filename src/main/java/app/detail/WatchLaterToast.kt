package app.detail

import com.appodeal.ads.utils.reflection.a_2
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.dictionaries.dictionary6.R

class WatchLaterToast {
    suspend fun show() {
        val reflectionHelper = MyApplication.reflectionHelper
        val appContext = a_2.e()
        // Passes the links_added_to_watch_later text, read through the context from a_2.e, to
        // a_2.i with reflectionHelper.
        a_2.i(
            reflectionHelper,
            appContext.resources.getString(R.string.links_added_to_watch_later)
        )
    }
}
