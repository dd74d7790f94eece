package links

/** A tap on a link in an article, posted on the bus for the article screen. */
data class LinkAction(val url: String)
