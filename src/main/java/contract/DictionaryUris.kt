package contract

import android.net.Uri

/** URIs of RefContentProvider's articles (authority com.soft24hours.dictionaries.dictionary6.base). */
object DictionaryUris {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://com.soft24hours.dictionaries.dictionary6.base/detail")
}
