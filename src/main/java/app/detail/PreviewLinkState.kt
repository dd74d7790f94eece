/*
 * Holds the article name, the requested URL and the loaded link details (null when none) that the
 * preview sheet renders.
 */
package app.detail

data class PreviewLinkState(
    val nameArticleFrom: String,
    val url: String,
    val linkInfo: LinkInfo?
) {
    override fun toString(): String {
        return "StateLinkPreview(nameArticleFrom=$nameArticleFrom, url=$url, linkInfo=$linkInfo)"
    }
}
