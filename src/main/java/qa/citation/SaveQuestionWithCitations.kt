/*
 * Writes the given question and its citations through one DAO call.
 */
package qa.citation

class SaveQuestionWithCitations(
    private val useCase: QAUseCase,
    private val question: QAWithCitation
) {
    suspend fun run() {
        useCase.dao.insertQuestionWithCitations(question)
    }
}
