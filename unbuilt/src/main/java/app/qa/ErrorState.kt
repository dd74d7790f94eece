package app.qa

/**
 * Inside app.qa this name hides the default-imported kotlin.Error.
 */
data class Error(val message: String) : UiState()
