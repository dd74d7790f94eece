/*
 * Fills a list with recognition results. getItemCount and onBindViewHolder read the items property
 * at call time, so a newly assigned list shows only after the adapter is notified. Each holder
 * looks up its three text views once, and binding sets their text and a click listener.
 */
package app.imagesearch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dalridex.EntityClassificationUI
import com.soft24hours.dictionaries.dictionary6.R

/** The possible entities of a recognition, one page each; a tap opens the entity. */
class ResultsAdapter(
    private val context: Context,
    private val onEntityClick: (EntityClassificationUI) -> Unit,
) : RecyclerView.Adapter<ResultsAdapter.ResultViewHolder>() {

    var items: List<EntityClassificationUI> = emptyList()

    class ResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // The lookups run once per holder, not on every bind, because recycled holders keep these
        // references.
        val name: TextView = view.findViewById(R.id.resultName)
        val confidence: TextView = view.findViewById(R.id.resultConfidence)
        val description: TextView = view.findViewById(R.id.resultDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.ir_result_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.confidence.text = item.confidencePercentage
        holder.description.text = item.description
        // The listener captures this row's item and is replaced on each bind, so a recycled row
        // reports its current item.
        holder.itemView.setOnClickListener { onEntityClick(item) }
    }
}
