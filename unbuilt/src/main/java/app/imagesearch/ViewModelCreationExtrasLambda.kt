/*
 * Supplies creation extras for a lazily resolved view-model store owner. It returns the owner's
 * default extras when the owner has a default factory, and empty extras otherwise.
 */
package app.imagesearch

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

internal class ViewModelCreationExtrasLambda(val lazyViewModel: Lazy<ViewModelStoreOwner>) :
    () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Reading value resolves the lazy owner on the first call.
        val owner = lazyViewModel.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
