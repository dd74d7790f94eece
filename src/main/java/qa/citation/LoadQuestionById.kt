/*
 * Fetches one question with its citations by id and returns what AudioState.processQuestion makes
 * of it, which may be null.
 */
package qa.citation

import audio.AudioState

class LoadQuestionById(
    private val useCase: QAUseCase,
    private val id: Int
) {
    suspend fun run(): QAWithCitation? {
        val question = useCase.dao.getQuestionWithCitations(id)
        return AudioState.processQuestion(question)
    }
}
