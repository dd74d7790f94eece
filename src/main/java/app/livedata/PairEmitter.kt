/*
 * Publishes a pair to the LiveData only once both pending values are present, building it with
 * combiner.
 */
package app.livedata

import androidx.lifecycle.MediatorLiveData

class PairEmitter(
    val first: PendingValue,
    val second: PendingValue,
    val combiner: PairMaker,
    val liveData: MediatorLiveData<Pair<Any?, Any?>>
) : Function0<Unit> {
    // Emits a pair once both sources hold a value, then clears them
    override fun invoke() {
        if (first.hasValue && second.hasValue) {
            val pair = combiner.invoke(
                first.value,
                second.value
            )
            // Both slots are cleared before publishing, so each value goes into one pair only and
            // the next pair waits for fresh values on both sides.
            first.value = null
            first.hasValue = false
            second.value = null
            second.hasValue = false
            liveData.value = pair
        }
    }
}
