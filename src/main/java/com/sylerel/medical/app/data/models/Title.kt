/*
 * Row model for a title entry; the init block derives previewUrl from the thumbnail fields.
 */
package com.sylerel.medical.app.data.models

class Title(val id: Int, var name: String, var definition: String? = null, val isFavorite: Int,
            permanent: String?, thumbnailId: Int?,
            val entityId: Int? = null) {

    var previewUrl: String? = null

    init {
        // previewUrl stays null unless both fields are present and thumbnailId is nonzero. For
        // example, lang en, id 7 and permanent jpg end in /en/thumbnails/7_small.jpg.
        if(null != permanent && null != thumbnailId && 0 != thumbnailId) {
            previewUrl = if(StaticData.module_assets) "file:///android_asset/m" else "https://images.content.example/buckets240"
            previewUrl += "/${StaticData.lang}/thumbnails/${thumbnailId}_small.$permanent"
        }
    }
}
