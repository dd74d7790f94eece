package app.itemslist

import app.titles.ui.TitleAction

/** Receives the taps on list rows; MainActivity is the one handler. */
fun interface TitleClickHandler {
    operator fun invoke(action: TitleAction)
}
