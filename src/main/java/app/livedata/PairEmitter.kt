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
        val sourceA = first
        val sourceB = second
        // The gate uses hasValue rather than null checks, so a source holding null still completes
        // a pair.
        if (sourceA.hasValue && sourceB.hasValue) {
            val pair = combiner.invoke(
                sourceA.value,
                sourceB.value
            )
            // Both sources are cleared before publishing, so each value joins only one pair.
            sourceA.value = null
            sourceA.hasValue = false
            sourceB.value = null
            sourceB.hasValue = false
            liveData.value = pair
        }
    }
}
