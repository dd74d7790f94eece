package app.qa

/** The question list could not be loaded: [message] says why. */
data class ErrorState(val message: String) : UiState()
