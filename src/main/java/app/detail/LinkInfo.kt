/*
 * Holds one link entry's fields and exposes the private link URL only through the read-only link
 * property.
 */
package app.detail

import com.sylerel.medical.app.detail.LinkActionType

data class LinkInfo(
    val id: Int,
    private val linkUrl: String,
    val type: LinkActionType,
    val `abstract`: String,
    val mainImage: String,
    val externalUrl: String
) {
    val link: String
        get() = linkUrl
}
