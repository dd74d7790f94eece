/*
 * Loads HTML into the fragment's web view against the asset base URL; does nothing without a view.
 */
package app.detail

class HtmlLoader(
    private val fragment: DetailFragment,
    private val html: String
) {
    suspend fun start() {
        fragment.webView?.loadDataWithBaseURL(
            "file:///android_asset/",
            html,
            "text/html; charset=UTF-8",
            "UTF-8",
            null
        )
    }
}
