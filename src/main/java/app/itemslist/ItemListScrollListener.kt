/*
 * Keeps the soft keyboard out of the way while the list scrolls and passes each scroll delta to
 * the Glide preloader. An exception from hiding the keyboard is logged and does not escape the
 * scroll callback.
 */
package app.itemslist

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import logging.DebugLog
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader

/** Hides the soft keyboard when the list scroll state changes and forwards scrolling to the image preloader. */
internal class ItemListScrollListener(
    private val activity: MainActivity,
    private val preloader: RecyclerViewPreloader<*>,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Skipped unless RESUMED, so a state change that arrives while the activity is paused or
        // stopping leaves the input method alone.
        if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            try {
                // Flag 0 asks for an unconditional hide. A null inputView means nothing is hidden.
                activity.inputView?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
            } catch (e: Exception) {
                DebugLog.logError("BaseItemListActivity", e, MainLambda.SCROLL)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        preloader.onScrolled(recyclerView, dx, dy)
    }
}
