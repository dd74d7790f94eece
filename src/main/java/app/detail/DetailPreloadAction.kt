package app.detail

class DetailPreloadAction(private val owner: DetailActivity2) {
    suspend fun run() {
        // Only forwards to DetailActivity2.preload with this activity as owner.
        DetailActivity2.preload(owner)
    }
}
