/*
 * Holds the views of a list row that shows a title, its definition, a list icon and a preview
 * image. On construction it looks up each child view, registers the preview image with the preload
 * size provider and attaches a click listener to every clickable view. The title field starts as
 * null and stays that way until something assigns it after construction.
 */
package app.titles.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ViewClickDispatcher
import app.itemslist.TitleClickHandler
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.sylerel.medical.app.data.models.Title
import com.soft24hours.dictionaries.dictionary6.R

class TitleDefinitionViewHolder(view: ConstraintLayout, preloadSizeProvider: ViewPreloadSizeProvider<*>, clickItem: TitleClickHandler) :
    RecyclerView.ViewHolder(
    view
) {
    val titleText: TextView
    val definitionText: TextView
    val listImage: ImageView
    val previewImage: ImageView

    init {
        titleText = view.findViewById(R.id.textTitle)
        definitionText = view.findViewById(R.id.textDefinition)
        listImage = view.findViewById(R.id.imageViewTitleList)
        previewImage = view.findViewById(R.id.imgPreview)
        // Glide takes its preload dimensions from this view's size, so the preloaded images match
        // the preview as it is laid out.
        preloadSizeProvider.setView(previewImage)

        // The title text and the definition text share one listener class with types 0 and 1; both
        // listeners receive this holder.
        titleText.setOnClickListener(TitleDefinitionClickListener(clickItem, this, 0))
        definitionText.setOnClickListener(TitleDefinitionClickListener(clickItem, this, 1))
        // The list icon goes to a ViewClickDispatcher with code 19 rather than to the title click
        // handler.
        listImage.setOnClickListener(ViewClickDispatcher(this, 19))

    }

    var title: Title? = null

    override fun toString(): String {
        return super.toString() + " '" + titleText.text + "'"
    }
}
