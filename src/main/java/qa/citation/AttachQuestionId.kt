/*
 * Inserts the question through the DAO. It returns a copy where the question and every citation
 * carry the returned id, narrowed to Int.
 */
package qa.citation

class AttachQuestionId(
    private val useCase: QAUseCase,
    private val question: QAWithCitation
) {
    suspend fun run(): QAWithCitation {
        val id = useCase.dao.insertAndGetQuestionId(question).toInt()
        return QAWithCitation(
            question = question.question.copy(id = id),
            citations = question.citations.map { citation ->
                citation.copy(questionId = id)
            }
        )
    }
}
