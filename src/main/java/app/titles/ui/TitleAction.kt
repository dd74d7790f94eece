package app.titles.ui

import app.detail.LinkInfo

/** A tapped row: a title's id, or the watch-later link of the row. */
data class TitleAction(val id: Int = 0, val watchLaterItem: LinkInfo? = null)
