package app.links

/** The bus and the link tap under this package's names. */
typealias AboutLinks = links.AboutLinks
typealias LinkAction = links.LinkAction
