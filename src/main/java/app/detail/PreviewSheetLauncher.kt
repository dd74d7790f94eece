/*
 * Creates the link preview sheet for a link action. It hands the sheet the URL, the host's article
 * name (empty if none) and a dismiss listener bound to the host, then shows it under a fixed tag
 * and returns it.
 */
package app.detail

import links.LinkAction

class PreviewSheetLauncher(
    private val action: LinkAction,
    private val host: DetailActivityBase,
) {
    suspend operator fun invoke(): LinkInfoBottomSheet {
        val url = action.url
        val nameArticleFrom = host.articleName ?: ""

        val sheet = LinkInfoBottomSheet()
        sheet.url = url
        sheet.nameArticleFrom = nameArticleFrom
        sheet.listener = PreviewDismissListener(host)
        sheet.show(host.getSupportFragmentManager(), "PreviewLinkModalBottomSheet")

        return sheet
    }
}
