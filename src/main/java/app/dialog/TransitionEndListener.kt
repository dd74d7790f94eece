package app.dialog

import androidx.constraintlayout.motion.widget.MotionLayout
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes [continuation] once the running transition of [motionLayout] completes. MotionLayout
 * reports no end to a listener added during the transition's last frame, so the progress is also
 * looked at once a frame: 0 or 1 is an end.
 */
class TransitionEndListener(
    private val motionLayout: MotionLayout,
    private val continuation: CancellableContinuation<Unit>,
) : MotionLayout.TransitionListener, Runnable {
    init {
        motionLayout.postDelayed(this, FRAME_MILLIS)
    }

    override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {}

    override fun onTransitionChange(layout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}

    override fun onTransitionCompleted(layout: MotionLayout?, currentId: Int) = finish()

    override fun onTransitionTrigger(layout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}

    override fun run() {
        if (!continuation.isActive) return
        if (motionLayout.progress == 0f || motionLayout.progress == 1f) finish() else motionLayout.postDelayed(this, FRAME_MILLIS)
    }

    private fun finish() {
        // The layout may be going through its listeners now: this one leaves once it is done.
        motionLayout.post { motionLayout.removeTransitionListener(this) }
        if (continuation.isActive) continuation.resume(Unit)
    }

    private companion object {
        const val FRAME_MILLIS = 16L
    }
}
