package app.itemslist

import android.view.View

/**
 * Taps on the full-text chip, and the close of its rewarded-video dialog. 0 checked chip and
 * 3 dialog closed move the chip to its next state, 1 unchecked chip asks for the index, 2 (the
 * index is loading) does nothing.
 */
internal class ChipClickListener(
    private val owner: MainActivity,
    private val kind: Int,
) : View.OnClickListener, () -> Unit {
    override fun onClick(v: View) {
        invoke()
    }

    override fun invoke() {
        when (kind) {
            0, 3 -> owner.viewModel.refreshSearchState()
            1 -> owner.askInstallFulltext()
            else -> {}
        }
    }
}
