package listeners

import android.view.View
import app.titles.ui.RefreshWatchLaterAction
import app.titles.ui.ShowErrorAction
import app.titles.ui.WatchLaterViewHolder
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.databases.RepoItems
import kotlinx.coroutines.launch

/**
 * The remove icon of a watch-later row (kind 7): deletes the row's link, then refreshes the list;
 * a failure shows a toast.
 */
class WatchLaterRemoveClickListener(
    private val holder: WatchLaterViewHolder,
    private val view: View,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val item = holder.watchLaterItem ?: return
        val scope = MyApplication.instance!!.scope
        RepoItems.removeWatchLater(
            item.id,
            { scope.launch { RefreshWatchLaterAction().invoke() } },
            { error -> scope.launch { ShowErrorAction(error).invoke() } }
        )
    }
}
