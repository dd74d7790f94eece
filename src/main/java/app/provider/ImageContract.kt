package app.provider

import android.net.Uri
import com.sylerel.medical.app.data.models.StaticData

/** The provider's images of an item: list_images4item/<item id + 77891174>. */
object ImageContract {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://com.soft24hours.dictionaries.dictionary6.base/list_images4item")

    /** An image path of the images table as an address: the language module's or the remote bucket. */
    @JvmStatic
    fun imageUrl(path: String): String {
        if (path.startsWith("http") || path.startsWith("file:")) return path
        val base = if (StaticData.module_assets) "file:///android_asset/m" else "https://images.example/buckets240"
        return base + (if (path.startsWith("/")) "" else "/") + path
    }
}
