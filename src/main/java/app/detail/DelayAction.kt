/*
 * Suspends the calling coroutine for 300 milliseconds when invoked, without blocking a thread.
 */
package app.detail

import kotlinx.coroutines.delay

class DelayAction {
    suspend operator fun invoke() {
        delay(300L)
    }
}
