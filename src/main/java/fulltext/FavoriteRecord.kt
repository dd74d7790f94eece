package fulltext

/** A favorite link kept by URL, per dictionary language. */
data class FavoriteRecord(val lang: String, val url: String)
