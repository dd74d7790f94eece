/*
 * Supplies a ViewModelProvider.Factory for view models of the add-question fragment. It uses the
 * lazily resolved owner's default factory when the owner has one.
 */
package app.qa

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion

class ViewModelFactoryLambda(
    private val fragment: QAFragmentAddQuestion,
    private val viewModelLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = viewModelLazy.value
        // An owner without a default factory falls back to the fragment's own default factory, so
        // a factory is always returned.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
