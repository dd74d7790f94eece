/*
 * Kind 0 returns the fragment's arguments and throws IllegalStateException when they are null,
 * kind 1 returns the fragment itself, and any other kind re-enables the like and dislike buttons
 * and returns Unit.
 */
package app.imagesearch

import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment

internal class DetailFragmentLambda(private val fragment: DetailFragment, private val kind: Int) : Function0<Any> {
    override operator fun invoke(): Any {
        when (kind) {
            0 -> {
                return fragment.arguments
                    ?: throw IllegalStateException("Fragment " + fragment + " has null arguments")
            }

            1 -> {
                return fragment
            }

            else -> {
                fragment.binding.likeButton.isEnabled = true
                fragment.binding.dislikeButton.isEnabled = true
                return Unit
            }
        }
    }
}
