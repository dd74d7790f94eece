package app.util

/** The app's error texts under this package's name. */
typealias ErrorUtils = app.errors.ErrorUtils
