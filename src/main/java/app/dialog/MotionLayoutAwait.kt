package app.dialog

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.doOnAttach
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the layout is in its window and the running transition ends. It returns at once
 * when the layout is in its window and progress is exactly 0 or 1.
 */
suspend fun MotionLayout.awaitTransitionEnd() {
    // A layout not yet in its window only stores a transition, and the stored progress later
    // turns the next transition back: first wait for the window.
    if (!isAttachedToWindow) suspendCancellableCoroutine<Unit> { continuation -> doOnAttach { continuation.resume(Unit) } }
    // Check if the transition is already finished at the start or end
    if (progress == 0f || progress == 1f) return

    // Suspend the coroutine until the transition completes
    return suspendCancellableCoroutine { continuation ->
        val listener = TransitionEndListener(this, continuation)

        // Add the listener to the MotionLayout
        this.addTransitionListener(listener)

        // If the coroutine is canceled, remove the listener
        continuation.invokeOnCancellation {
            // Detaching on cancellation keeps a finished transition from resuming a cancelled
            // continuation.
            this.removeTransitionListener(listener)
        }
    }
}
