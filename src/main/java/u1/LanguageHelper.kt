package u1

/** The app's language codes under this package's name. */
typealias LanguageHelper = util.LanguageUtils

/** The app's logger under the name the recognition code uses. */
typealias LogUtils = logging.DebugLog
