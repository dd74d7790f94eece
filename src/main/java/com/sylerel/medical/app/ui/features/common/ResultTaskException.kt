package com.sylerel.medical.app.ui.features.common

/** A service task that failed or gave no usable result; the message says why. */
class ResultTaskException(message: String) : Exception(message)
