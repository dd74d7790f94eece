package qa.citation

class SaveQuestionWithCitations(
    private val repository: QAUseCase,
    private val question: QAWithCitation
) {
    /**
     * Hands the question and its citations to the dao in one call.
     */
    suspend fun run() {
        repository.dao.insertQuestionWithCitations(question)
    }
}
