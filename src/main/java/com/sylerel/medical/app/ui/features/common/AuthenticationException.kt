package com.sylerel.medical.app.ui.features.common

/** A service call that sign-in or the server refused; [code] is the HTTP status, 0 if none. */
class AuthenticationException(message: String, val code: Int = 0) : Exception(message)
