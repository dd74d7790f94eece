/*
 * A screen event that carries the picked photo's Uri and prints as ImageSelected(imageUri=...).
 */
package app.imagesearch

import android.net.Uri

data class ImageSelectedEvent(
    val imageUri: Uri
) : DetailEvent() {
    override fun toString(): String = "ImageSelected(imageUri=$imageUri)"
}
