package deeplink

/**
 * The pages a deep link (host: deep_link_host) can open, each with its UriMatcher path. The order
 * matters: the link router reads the ordinal (0 home, 1 sale, 2 dictionary page).
 */
enum class DeepLinkPage(val path: String) {
    /** The app's start; also every link that matches no page. */
    HOME("home"),

    /** The purchase screen; the last path segment is the sale's product id. */
    SALE("sale/*"),

    /** A dictionary page: the language code, then the URL-encoded internal page. */
    PAGE("page/*/*"),
}
