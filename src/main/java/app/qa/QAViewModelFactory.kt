package app.qa

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import qa.citation.QAUseCase

/** Makes the Q&A screens' models, each on [useCase]. */
class QAViewModelFactory(private val useCase: QAUseCase) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(QAUseCase::class.java).newInstance(useCase)
}
