package extensions

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner

/** The lifecycle owner of the view's tree (its activity or fragment); throws when it has none. */
fun requireLifecycleOwner(view: View): LifecycleOwner =
    ViewTreeLifecycleOwner.get(view) ?: throw IllegalStateException("No LifecycleOwner for $view")
