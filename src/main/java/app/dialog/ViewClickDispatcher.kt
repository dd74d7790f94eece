package app.dialog

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.titles.ui.TitleDefinitionViewHolder
import app.titles.ui.TitleViewHolder2
import com.sylerel.medical.app.data.models.Favorite
import com.soft24hours.dictionaries.dictionary6.R

/** Click listener shared by many screens; [kind] selects the action performed on [target]. */
class ViewClickDispatcher(
    private val target: Any,
    /** Selects which action [onClick] performs. */
    private val kind: Int,
) : View.OnClickListener {

    /**
     * Each kind expects a fixed target type. A mismatched target throws ClassCastException. Kinds
     * 16 to 20 share the same favourite toggle.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as Dialog).dismiss()
            19 -> {
                val self = target as TitleDefinitionViewHolder
                val title = self.title!!
                val id = title.id
                if (id > 0) {
                    val added = Favorite.toggleFavorite(id, view.context)
                    // The clicked view must contain imageViewTitleList, as in kind 17.
                    val imageView = view.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.deletefavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.addfavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
            20 -> {
                val self = target as TitleViewHolder2
                val title = self.title!!
                val id = title.id
                if (id > 0) {
                    val added = Favorite.toggleFavorite(id, view.context)
                    // The clicked view must contain imageViewTitleList, as in kind 17.
                    val imageView = view.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.deletefavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(
                            view.context,
                            view.context.getString(R.string.addfavorite),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
            // The other kinds (other screens' and the ad SDK's) stay out of the build, in unbuilt/.
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
