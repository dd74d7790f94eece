package audio

import qa.citation.QAWithCitation

object AudioState {
    /** A loaded question as the screens show it: as stored, or null when there is none. */
    fun processQuestion(question: QAWithCitation?): QAWithCitation? = question
}
