/*
 * Turns a click on a title-only row into a TitleAction that carries the bound title's id, then
 * passes that action to the click handler.
 */
package app.titles.ui

import android.view.View
import app.itemslist.TitleClickHandler

class TitleClickListener (private val clickItem: TitleClickHandler, private val holder: TitleOnlyViewHolder, private val type:Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            // Both type values send the same action. The holder's title must be set before any
            // click, because a null title throws here.
            0 -> clickItem.invoke(TitleAction(holder.title!!.id))
            else -> clickItem.invoke(TitleAction(holder.title!!.id))
        }
    }
}
