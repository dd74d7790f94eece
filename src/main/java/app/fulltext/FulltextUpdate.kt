package app.fulltext

/** Tells the main list that its data changed; both parts may be null (everything changed). */
data class FulltextUpdate(val first: Any?, val second: Any?)
