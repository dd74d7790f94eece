package app.detail

class DetailPreloadAction(private val owner: DetailActivityBase) {
    suspend fun run() {
        // Only forwards to DetailActivityBase.preload with this activity as owner.
        DetailActivityBase.preload(owner)
    }
}
