/*
 * Fills the article screen's header from a Detail. The title is set first, then the content
 * provider is queried off the main thread for the item's first image, which Glide loads into the
 * header.
 */
package app.detail

import android.content.ContentUris
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.provider.ImageContract
import com.bumptech.glide.Glide
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.StaticData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Puts the article's title on the screen's header and its first image (provider
 * list_images4item) as the header picture; with no image the header stays hidden.
 */
class DetailPreviewLoader(private val activity: DetailActivityBase, private val detail: Detail) {
    suspend operator fun invoke() {
        // Set before the lookup, so the title shows even when no image is found.
        activity.titleView?.text = detail.title
        activity.supportActionBar?.title = detail.title
        val image = withContext(Dispatchers.IO) {
            // The row id is the detail id plus a fixed offset.
            val uri = ContentUris.withAppendedId(ImageContract.CONTENT_URI, (detail.id + 77891174).toLong())
            activity.contentResolver.query(uri, null, null, null, null)?.use {
                // Only the first row's urlSmall is read; an empty cursor gives null, and the
                // loader returns.
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow("urlSmall")) else null
            }
        } ?: return
        val header = activity.headerView ?: return
        header.visibility = View.VISIBLE
        // A failed load shows the not-found drawable.
        Glide.with(activity)
            .load(ImageContract.imageUrl(image))
            .placeholder(R.drawable.ic_image_not_found)
            .error(R.drawable.ic_image_not_found)
            .centerCrop()
            .into(header)
    }
}
