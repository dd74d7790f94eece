package app.detail

import com.appodeal.ads.utils.reflection.a_2
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.dictionaries.dictionary6.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainDispatchLambda() {
    // Main.immediate runs the body directly when already on the main thread instead of posting it.
    withContext(Dispatchers.Main.immediate) {
        val helper = MyApplication.reflectionHelper
        val string = a_2.e().resources.getString(R.string.links_added_to_watch_later)
        a_2.i(helper, string)
    }
}

/**
 * Same body as MainDispatchLambda; keep both in step.
 */
suspend fun SheetMainDispatchLambda() {
    withContext(Dispatchers.Main.immediate) {
        val helper = MyApplication.reflectionHelper
        val string = a_2.e().resources.getString(R.string.links_added_to_watch_later)
        a_2.i(helper, string)
    }
}
