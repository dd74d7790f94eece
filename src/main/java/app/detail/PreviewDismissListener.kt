package app.detail

/** What the preview sheet holds of its host, to call back when it is dismissed. */
class PreviewDismissListener(val host: DetailActivityBase)

/** Called when the preview sheet closes; the host sets one when it has something to resume. */
fun interface PreviewResumer {
    fun onResume()
}
