/*
 * Shows a list of Title items as citation cards. Each card gets a preview image loaded by Glide
 * (or a fallback drawable), its name rendered as an HTML link, and its definition. Clicks go to
 * TitleClickListener in mode 0, which uses the shared lastClickTime to ignore fast repeat clicks
 * across every card.
 */
package app.qa

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sylerel.medical.app.data.models.Title
import com.soft24hours.dictionaries.dictionary6.R

class CitationsAdapter(val titles: ArrayList<Title>) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  companion object {
    /**
     * Written and read by TitleClickListener mode 0, in elapsedRealtime milliseconds; a single
     * value for all adapters, so a click on any card delays the others.
     */
    var lastClickTime: Long = 0
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view =
      LayoutInflater.from(parent.context).inflate(R.layout.qa_citations_item, parent, false)
    return CitationViewHolder(view)
  }

  override fun getItemCount(): Int {
    return titles.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because onCreateViewHolder returns only CitationViewHolder.
    holder as CitationViewHolder // Cast holder to the correct ViewHolder type
    val title = titles[position]
    val image = holder.image
    // Show image
    image.visibility = View.VISIBLE
    // Clears the recycled holder's previous picture so it does not show while Glide loads the new
    // one.
    image.setImageDrawable(null)

    // Set image
    if (!TextUtils.isEmpty(title.previewUrl)) {
      Glide.with(image.context)
        .load(title.previewUrl)
        .into(image)
    } else {
      Glide.with(image.context).load(R.drawable.appbar_image).into(image)
    }
    // Wraps the name in an anchor with an empty href so Html.fromHtml styles it as a link.
    val titleName = "<a href=''>${title.name}</a>"
    holder.titleView.text = Html.fromHtml(titleName)

    // A null definition shows as empty text rather than the previous item's text.
    holder.textView.text = title.definition ?: ""

    // Click on the citations list item
    holder.itemView.setOnClickListener(TitleClickListener(title, 0))
  }
}
