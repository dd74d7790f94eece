package com.sylerel.medical.app.utils

/** The click helpers under this package's name. */
typealias ClickUtils = app.support.ClickUtils
