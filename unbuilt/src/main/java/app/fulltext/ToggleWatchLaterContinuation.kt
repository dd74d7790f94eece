@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.fulltext

import com.sylerel.medical.app.data.databases.RepoItems

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds the saved id, callbacks and label of a suspended toggleWatchLater(id) call.
 */
class ToggleWatchLaterContinuation(
    @JvmField val repoItems: RepoItems,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    @JvmField var id: Int = 0
    @JvmField var onCancel: Function0<Any>? = null
    @JvmField var onResult: Function1<Boolean, Any?>? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        result = p0.value
        // the sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        // the suspend function is re-entered with this continuation, which carries its saved state
        val toggleWatchLater: suspend (Int, Nothing, Nothing) -> Any? = repoItems::toggleWatchLater
        // The 0 and the nulls are placeholders. On resumption the callee takes id, onCancel and
        // onResult from this object.
        return (toggleWatchLater as (Int, Any?, Any?, Continuation<Any?>) -> Any?).invoke(0, null, null, this)
    }
}
