/*
 * Supplies creation extras for a lazily resolved ViewModelStoreOwner. It returns the owner's
 * default extras when the owner provides a default factory, and CreationExtras.Empty otherwise.
 */
package app.qa

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasLambda(
    private val viewModelLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Reading value resolves the Lazy on the first call and reuses that owner afterwards.
        val owner = viewModelLazy.value
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
