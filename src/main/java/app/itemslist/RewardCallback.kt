package app.itemslist

/**
 * Results of the full-text rewarded dialog: 0 the video was watched (full-text search is on for
 * the session), else the user chose to buy.
 */
internal class RewardCallback(
    private val owner: MainActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                MainLambda.ENABLE_FULLTEXT()
                MainLambda.FULLTEXT_REWARDED()
                owner.viewModel.refreshSearchState()
            }
            else -> owner.openPremium()
        }
    }
}
