package app.qa

import auth.TokenManager
import com.appodeal.ads.utils.reflection.AppAccess
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import qa.citation.CitationDatabaseHolder
import qa.citation.QAUseCase

class QAViewModelFactoryProducer(
    private val fragment: Fragment
) : Function0<QAViewModelFactory> {
    /**
     * Each call builds a new factory; the base URL is read once here and fixed in this TokenManager.
     */
    override fun invoke(): QAViewModelFactory {
        val baseUrl = AppAccess.app().manager.qaWithCitationsServiceParams.baseUrl()
        val tokenManager = TokenManager(baseUrl, Dispatchers.IO)
        // requireContext throws if the fragment is not attached.
        val dao = CitationDatabaseHolder.getDatabase(fragment.requireContext()).dao
        val useCase = QAUseCase(tokenManager, dao, Dispatchers.IO)
        return QAViewModelFactory(useCase)
    }
}
