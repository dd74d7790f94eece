package contract

import android.net.Uri

/** URI of RefContentProvider's history list. */
object HistoryUris {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://com.soft24hours.dictionaries.dictionary6.base/history")
}
