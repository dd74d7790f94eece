/*
 * Holds the image, title and text views of one citation card, looked up once when the holder is
 * created so binding does not search the view tree again.
 */
package app.qa

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soft24hours.dictionaries.dictionary6.R

class CitationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val image: ImageView = itemView.findViewById(R.id.card_image)
  val titleView: TextView = itemView.findViewById(R.id.card_title)
  val textView: TextView = itemView.findViewById(R.id.card_text)
}
