package app.util

/** The links list under this package's name. */
typealias LinkCache = util.LinkCache
