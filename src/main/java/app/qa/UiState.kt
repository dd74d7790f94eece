package app.qa

/** What the question list shows: loading, an error, or the questions. */
sealed class UiState

object Loading : UiState()

data class Success(val items: List<qa.citation.QAWithCitation>) : UiState()
