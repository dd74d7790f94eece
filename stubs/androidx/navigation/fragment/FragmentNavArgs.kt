package androidx.navigation.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgs

/**
 * Stand-in for navArgs() of navigation-fragment-ktx, which the package registry here does not
 * serve: the fragment's arguments read through the NavArgs class's fromBundle, on first use.
 */
inline fun <reified Args : NavArgs> Fragment.navArgs(): Lazy<Args> = lazy {
    val arguments = this.arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    Args::class.java.getMethod("fromBundle", Bundle::class.java).invoke(null, arguments) as Args
}
