package utils

/** Language codes under this package's name. */
typealias LanguageUtils = util.LanguageUtils
