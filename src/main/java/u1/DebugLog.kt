package u1

/** The app's logger under this package's name. */
typealias DebugLog = logging.DebugLog
