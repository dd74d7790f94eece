/*
 * Rechecks the dialog's scroll indicator whenever the observed view tree scrolls.
 */
package app.awards2

import android.view.ViewTreeObserver

internal class ScrollChangeListener(private val fragment: AwardDescriptionDialog) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() = fragment.updateScrollIndicator()
}
