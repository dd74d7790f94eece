package app.coroutines

import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine scope of the lifecycle the view lives in: its tree's owner, or else the activity
 * its context wraps (dialog windows have no tree owner).
 */
fun View.bindCoroutineScope(): CoroutineScope {
    val owner = ViewTreeLifecycleOwner.get(this)
        ?: generateSequence(context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<LifecycleOwner>()
            .first()
    return owner.lifecycleScope
}
