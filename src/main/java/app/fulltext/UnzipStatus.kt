package app.fulltext

/**
 * A step of unpacking the full-text database: finished, an error text (empty when none) and the
 * progress as doneBytes of totalBytes (totalBytes -1 when unknown).
 */
data class UnzipStatus(val finished: Boolean, val errorMessage: String, val doneBytes: Long, val totalBytes: Long) {
    /** Progress in percent; success marks the last step. */
    constructor(percent: Int, success: Boolean) : this(success, "", percent.toLong(), 100L)
}
