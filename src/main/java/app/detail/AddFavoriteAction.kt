package app.detail

/** The preview sheet's watch-later button: toggles the shown link (see toggleWatchLater). */
class AddFavoriteAction(private val sheet: LinkInfoBottomSheet, private val info: LinkInfo) {
    suspend operator fun invoke() {
        sheet.toggleWatchLater(info)
    }
}
