package app.detail

/** Log messages of the article screen. */
object DetailLogMessages {
    @JvmField
    val detailFragmentError: () -> String = { "DetailFragment: the article view could not be built" }

    @JvmField
    val detailViewModelError: () -> String = { "DetailViewModel: the article could not be loaded" }
}
