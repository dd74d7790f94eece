package app.dialog

import androidx.constraintlayout.motion.widget.MotionLayout
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes [continuation] once the running transition of [motionLayout] completes. */
class TransitionEndListener(
    private val motionLayout: MotionLayout,
    private val continuation: CancellableContinuation<Unit>,
) : MotionLayout.TransitionListener {
    override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {}

    override fun onTransitionChange(layout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}

    override fun onTransitionCompleted(layout: MotionLayout?, currentId: Int) {
        motionLayout.removeTransitionListener(this)
        if (continuation.isActive) continuation.resume(Unit)
    }

    override fun onTransitionTrigger(layout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
}
