/*
 * Holds the views of a watch-later row: the title, the definition, a preview image and a remove
 * icon. On construction it looks up these views, registers the preview for preloading and attaches
 * click listeners. The watchLaterItem field is read by the listeners when a click happens, not
 * when they are created.
 */
package app.titles.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.detail.LinkInfo
import app.itemslist.TitleClickHandler
import listeners.WatchLaterRemoveClickListener
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.soft24hours.dictionaries.dictionary6.R

class WatchLaterViewHolder (view: ConstraintLayout, preloadSizeProvider: ViewPreloadSizeProvider<*>, clickItem: TitleClickHandler) : RecyclerView.ViewHolder(
    view
) {
    val titleText: TextView
    val definitionText: TextView
    val previewImage: ImageView

    init {
        titleText = view.findViewById(R.id.textTitle)
        definitionText = view.findViewById(R.id.textDefinition)
        // The remove icon is kept only as a local; its listener receives this holder, the root
        // view and code 7.
        val removeImage: ImageView = view.findViewById(R.id.imgRemoveFromWatchList)
        previewImage = view.findViewById(R.id.imgPreview)
        preloadSizeProvider.setView(previewImage)

        // The title and the definition both open the item through WatchLaterClickListener.
        titleText.setOnClickListener(WatchLaterClickListener(clickItem, this, 0))
        definitionText.setOnClickListener(WatchLaterClickListener(clickItem, this, 1))
        removeImage.setOnClickListener(WatchLaterRemoveClickListener(this,view, 7))

    }

    /**
     * Stays null until it is assigned; a click while it is null passes null along to the handler.
     */
    var watchLaterItem: LinkInfo? = null

    override fun toString(): String {
        return super.toString() + " '" + titleText.text + "'"
    }
}
