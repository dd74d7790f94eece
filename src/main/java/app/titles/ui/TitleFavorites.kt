package app.titles.ui

/** Ids of the titles starred in this run. */
object TitleFavorites {
    val favoriteIds: MutableSet<Int> = java.util.Collections.synchronizedSet(HashSet())
}
