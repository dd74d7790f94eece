package com.sylerel.medical.app.utils

/** The app's logger under this package's name. */
typealias DebugLog = logging.DebugLog
