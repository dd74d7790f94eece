/*
 * Turns a click on a watch-later row into a TitleAction built from the holder's watchLaterItem,
 * then passes that action to the click handler.
 */
package app.titles.ui

import android.view.View
import app.itemslist.TitleClickHandler

class WatchLaterClickListener (private val clickItem: TitleClickHandler, private val holder: WatchLaterViewHolder, private val type:Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            // Both types send the item as it is, so a null item reaches the handler without
            // throwing here.
            0 -> clickItem.invoke(TitleAction(watchLaterItem = holder.watchLaterItem))
            else -> clickItem.invoke(TitleAction(watchLaterItem = holder.watchLaterItem))
        }
    }
}
