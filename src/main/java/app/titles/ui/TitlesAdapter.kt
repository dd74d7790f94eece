/*
 * Shows a cursor's rows in the list as one of two row layouts and hands Glide's ListPreloader the
 * preview URLs of upcoming rows. swapCursor sets the cursor and the row mode together. Every later
 * count, bind and preload call reads that pair. Binding and preloading each move the shared cursor
 * to the position before they read the row. Only title rows are preloaded.
 */
package app.titles.ui

import android.app.Activity
import android.database.Cursor
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.itemslist.TitleClickHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.Title

/**
 * Rows of the main list from loader 0's cursor: titles (TitleDefinitionViewHolder) or, for the
 * watch-later list, links (WatchLaterViewHolder). Preview images go through Glide.
 */
class TitlesAdapter(
    private val activity: Activity,
    private val sizeProvider: ViewPreloadSizeProvider<String>,
    private val clickItem: TitleClickHandler,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ListPreloader.PreloadModelProvider<String> {

    /**
     * Null means no rows: getItemCount returns 0, and binding and preloading return at once.
     */
    private var cursor: Cursor? = null
    /**
     * Applies to every row at once, so all positions share one view type.
     */
    private var watchLater = false

    /**
     * The cursor and the mode change together so row types and row data stay consistent.
     * notifyDataSetChanged rebinds every row, and a switch of mode makes onCreateViewHolder build
     * holders of the other type.
     */
    fun swapCursor(newCursor: Cursor?, isWatchLater: Boolean) {
        cursor = newCursor
        watchLater = isWatchLater
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = cursor?.count ?: 0

    override fun getItemViewType(position: Int): Int = if (watchLater) WATCH_LATER_ROW else TITLE_ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == WATCH_LATER_ROW) {
            WatchLaterViewHolder(inflater.inflate(R.layout.watch_later_row, parent, false) as ConstraintLayout, sizeProvider, clickItem)
        } else {
            TitleDefinitionViewHolder(inflater.inflate(R.layout.title_definition_row, parent, false) as ConstraintLayout, sizeProvider, clickItem)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val c = cursor ?: return
        // moveToPosition fails for a position outside the cursor's rows, and the holder then keeps
        // whatever it showed before.
        if (!c.moveToPosition(position)) return
        // The holder's class picks the reader: link rows use RepoItems.getLinkInfo and title rows
        // use readTitle.
        when (holder) {
            is WatchLaterViewHolder -> {
                val item = RepoItems.getLinkInfo(c)
                holder.watchLaterItem = item
                holder.titleText.text = item.link
                holder.definitionText.text = item.abstract
                loadPreview(item.mainImage, holder.previewImage)
            }
            is TitleDefinitionViewHolder -> {
                val title = readTitle(c)
                holder.title = title
                holder.titleText.text = title.name
                holder.definitionText.text = title.definition
                // Any isFavorite above zero gives the filled star. Zero, which is also what a
                // missing column reads as, gives the empty star.
                holder.listImage.setImageResource(
                    if (title.isFavorite > 0) R.drawable.btn_star_big_on else R.drawable.btn_star_big_off
                )
                loadPreview(title.previewUrl, holder.previewImage)
            }
        }
    }

    /**
     * Views are recycled, so a row with no URL clears the view. This cancels any pending load and
     * removes an image left over from an earlier row.
     */
    private fun loadPreview(url: String?, view: android.widget.ImageView) {
        if (url.isNullOrEmpty()) {
            Glide.with(activity).clear(view)
        } else {
            Glide.with(activity).load(url).into(view)
        }
    }

    override fun getPreloadItems(position: Int): List<String> {
        val c = cursor ?: return emptyList()
        // Watch-later rows and positions outside the cursor give nothing to preload. A title row
        // gives one URL, or none when its previewUrl is null.
        if (watchLater || !c.moveToPosition(position)) return emptyList()
        return listOfNotNull(readTitle(c).previewUrl)
    }

    /**
     * Builds the same load(url) request as loadPreview, so a preloaded image can serve the later
     * bind.
     */
    override fun getPreloadRequestBuilder(item: String): RequestBuilder<*> = Glide.with(activity).load(item)

    companion object {
        private const val TITLE_ROW = 0
        private const val WATCH_LATER_ROW = 1

        /** A title from the cursor's current row, by column name; absent columns read as empty. */
        fun readTitle(c: Cursor): Title {
            fun index(name: String) = c.getColumnIndex(name)
            // getColumnIndex returns -1 for an absent column, so the index is checked before
            // isNull.
            fun string(name: String) = index(name).let { if (it < 0 || c.isNull(it)) null else c.getString(it) }
            fun int(name: String) = index(name).let { if (it < 0 || c.isNull(it)) null else c.getInt(it) }
            // For example, a row with only _id 5 and name "x" yields Title(5, "x", null, 0, null,
            // null).
            return Title(
                int("_id") ?: 0,
                string("name") ?: "",
                string("definition"),
                int("is_favorites") ?: 0,
                string("permanent"),
                int("thumbnailId"),
            )
        }
    }
}
