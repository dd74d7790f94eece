package app.qa.model

import qa.citation.Citation
import qa.citation.QAAnswer

/**
 * Pairs one answer record with the citations shown beneath it.
 */
data class QAData(
    val question: QAAnswer,
    val citations: List<Citation>,
    val isExample: Boolean // Флаг, указывающий, что это пример
)
