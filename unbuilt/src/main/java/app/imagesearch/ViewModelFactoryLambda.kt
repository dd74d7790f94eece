/*
 * Picks the factory for creating a view model. It uses the lazily resolved owner's default factory
 * when the owner has one, and otherwise the fragment's own default factory.
 */
package app.imagesearch

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import kotlin.Lazy

internal class ViewModelFactoryLambda(
    private val fragment: DetailFragment,
    val lazyViewModel: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Invoking this resolves the lazy owner, so the owner must be obtainable at that point.
        val owner = lazyViewModel.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelProviderFactory
        } else {
            fragment.defaultViewModelProviderFactory
        }
    }
}
