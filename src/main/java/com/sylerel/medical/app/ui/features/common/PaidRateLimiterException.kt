package com.sylerel.medical.app.ui.features.common

/** The service refused the call for now: too many calls in a short time (HTTP 429). */
class PaidRateLimiterException(message: String) : Exception(message)
