package app.itemslist

/** Preference tags of the full-text rewarded dialog. */
object FulltextRewardTags {
    const val rewardedFulltextTag = "rewarded_fulltext"
    const val rewardedFulltextDenied = "rewarded_fulltext_denied"
}
