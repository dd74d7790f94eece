/*
 * Binds a list of past recognitions to rows that show the photo, a title and the last update time.
 * The list is set from outside, and every set redraws all rows. Taps and long taps pass the row's
 * current adapter position to the two callbacks.
 */
package recognition

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.photo.RecognitionListItem
import com.bumptech.glide.Glide
import com.soft24hours.dictionaries.dictionary6.R
import java.text.DateFormat
import java.util.Date

/** The past recognitions: photo, best match and date; clicks report the position. */
class RecognitionsAdapter(
    private val onItemClicked: (Int) -> Unit,
    private val onItemLongClicked: (Int) -> Unit,
) : RecyclerView.Adapter<RecognitionsAdapter.Holder>() {

    /**
     * notifyDataSetChanged redraws every row, so callers assign a complete new list each time.
     */
    var items: List<RecognitionListItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.recognitionImage)
        val name: TextView = view.findViewById(R.id.recognitionName)
        val date: TextView = view.findViewById(R.id.recognitionDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.ir_recognition_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val recognition = item.recognition
        // The title falls back from the top match's name to the recognition's message, then to a
        // fixed no-result text.
        holder.name.text = item.topName ?: recognition.message
            ?: holder.itemView.context.getString(R.string.ir_list_no_result)
        holder.date.text = DateFormat.getDateTimeInstance().format(Date(recognition.lastUpdateTime))
        recognition.imageUri?.let { Glide.with(holder.image).load(Uri.parse(it)).into(holder.image) }
        // bindingAdapterPosition is read when the click happens, so the callback gets the row's
        // position at that moment rather than at bind time.
        holder.itemView.setOnClickListener { onItemClicked(holder.bindingAdapterPosition) }
        holder.itemView.setOnLongClickListener {
            onItemLongClicked(holder.bindingAdapterPosition)
            // Returning true consumes the long click, so no ordinary click follows it.
            true
        }
    }
}
