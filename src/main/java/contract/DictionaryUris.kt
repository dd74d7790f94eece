package contract

import android.net.Uri

/** URIs of RefContentProvider's articles (authority com.soft24hours.dictionaries.dictionary6.base). */
object DictionaryUris {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://com.soft24hours.dictionaries.dictionary6.base/detail")

    /** One title's star: favorite/<id> (query, insert, delete). */
    @JvmField
    val favoritesUri: Uri = Uri.parse("content://com.soft24hours.dictionaries.dictionary6.base/favorite")
}
