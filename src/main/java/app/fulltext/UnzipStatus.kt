package app.fulltext

/** Progress of installing the full-text file: an error text, or done, or bytes done of total. */
data class UnzipStatus(
    val finished: Boolean = false,
    val errorMessage: String = "",
    val doneBytes: Long = 0L,
    val totalBytes: Long = 0L,
)
