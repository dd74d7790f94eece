/*
 * Toggles an entry's favorite state through the content resolver and mirrors each change in
 * TitleFavorites.favoriteIds.
 */
package com.sylerel.medical.app.data.models

import contract.DictionaryUris
import android.content.ContentUris
import android.content.Context
import app.titles.ui.TitleFavorites

object Favorite {

    @JvmStatic
    fun toggleFavorite(entryId: Int, context: Context): Boolean {
        val resolver = context.contentResolver
        val entryIdUri = ContentUris.withAppendedId(DictionaryUris.favoritesUri, entryId.toLong())
        var enabled = false

        resolver.query(entryIdUri, null, null, null, null)?.use {
            if(it.moveToFirst()) {
                // A positive first column means the entry is already a favorite, so it is deleted.
                // Otherwise it is inserted and true is returned. A null cursor or an empty result
                // changes nothing and returns false.
                if(0 < it.getInt(0)) {
                    resolver.delete(entryIdUri, null, null)
                    TitleFavorites.favoriteIds.remove(entryId)
                } else {
                    resolver.insert(entryIdUri, null)
                    TitleFavorites.favoriteIds.add(entryId)
                    enabled = true
                }
            }
        }
        return enabled
    }
}
