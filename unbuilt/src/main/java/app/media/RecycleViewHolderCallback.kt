/*
 * Both ViewHolderListener callbacks are empty, so attach and detach events pass through without
 * any effect.
 */
package app.media

import androidx.recyclerview.widget.RecyclerView
import app.hooks.ViewHolderListener

class RecycleViewHolderCallback : ViewHolderListener {
    override fun onViewDetached(viewHolder: RecyclerView.ViewHolder) {
    }
    override fun onViewAttached(viewHolder: RecyclerView.ViewHolder) {
    }
}
