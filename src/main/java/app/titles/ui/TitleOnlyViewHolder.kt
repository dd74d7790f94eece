/*
 * Holds the views of a title-only row: the title text, a list icon and a preview image. On
 * construction it looks up these views, registers the preview with the preload size provider and
 * wires up the click listeners. The title field must be assigned before a preview or title click
 * happens.
 */
package app.titles.ui

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ViewClickDispatcher
import app.itemslist.TitleClickHandler
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.sylerel.medical.app.data.models.Title
import com.soft24hours.dictionaries.dictionary6.R

class TitleOnlyViewHolder (view: FrameLayout, preloadSizeProvider: ViewPreloadSizeProvider<*>, clickItem: TitleClickHandler) : RecyclerView.ViewHolder(view) {
    val titleText: TextView
    val listImage: ImageView
    val previewImage: ImageView

    init {
        titleText = view.findViewById(R.id.textTitle)
        listImage = view.findViewById(R.id.imageViewTitleList)
        previewImage = view.findViewById(R.id.imgPreview)
        // Glide sizes its preloads from this view, so the preloaded images match the preview.
        preloadSizeProvider.setView(previewImage)

        // The list icon is handled by a ViewClickDispatcher with code 20.
        listImage.setOnClickListener(ViewClickDispatcher(this, 20))
        // The preview and the title text both use TitleClickListener. It reads title from this
        // holder when clicked, so a null title at that moment throws.
        previewImage.setOnClickListener(TitleClickListener(clickItem, this, 0))
        titleText.setOnClickListener(TitleClickListener(clickItem, this, 1))

    }

    var title: Title? = null

    override fun toString(): String {
        return super.toString() + " '" + titleText.text + "'"
    }
}
