/*
 * A screen event that carries an error text and prints as Error(error=...).
 */
package app.imagesearch

data class ErrorEvent(
    val error: String
) : DetailEvent() {
    override fun toString(): String = "Error(error=$error)"
}
