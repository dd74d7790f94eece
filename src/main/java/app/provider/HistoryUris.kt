package app.provider

import android.net.Uri

/** The provider's path that adds an item to the history: history_iem/<item id>. */
object HistoryUris {
    @JvmField
    val uri: Uri = Uri.parse("content://com.soft24hours.dictionaries.dictionary6.base/history_iem")
}
