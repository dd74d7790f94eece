package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

/**
 * Stand-in for the view-binding runtime library (androidx.databinding:viewbinding), which the
 * package registry here does not serve: only the lookup the hand-written bindings call.
 */
object ViewBindings {
    /** The view with [id] among the descendants of [rootView] (not rootView itself), or null. */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            rootView.getChildAt(i).findViewById<T>(id)?.let { return it }
        }
        return null
    }
}
