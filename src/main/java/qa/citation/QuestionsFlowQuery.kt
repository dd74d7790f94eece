/*
 * Returns the DAO's flow of local questions with citations for the language code of
 * StaticData.lang. The code is read once, when run is called.
 */
package qa.citation

import com.sylerel.medical.app.data.models.StaticData
import kotlinx.coroutines.flow.Flow
import util.LanguageUtils

class QuestionsFlowQuery(
    private val useCase: QAUseCase
) {
    fun run(): Flow<List<QAWithCitation>> {
        return useCase.dao.getLocalQuestionsWithCitations(LanguageUtils.getLanguageCode(StaticData.lang))
    }
}
