/*
 * Re-runs collectFlow each time the activity reaches STARTED and cancels it when the activity
 * drops below STARTED.
 */
package app.itemslist

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun MainActivity.collectWhenStarted() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectFlow()
    }
}
