@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.fulltext

import com.sylerel.medical.app.data.databases.RepoItems

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds the saved url, callbacks and label of a suspended toggleWatchLater(url) call. Here rV
 * serves as the label.
 */
class ToggleWatchLaterByUrlContinuation(
    @JvmField val repoItems: RepoItems,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    @JvmField var url: String? = null
    @JvmField var onCancel: Function0<Any>? = null
    @JvmField var onResult: Function1<Boolean, Any?>? = null
    @JvmField var result: Any? = null
    @JvmField var rV: Int = 0

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        result = p0.value
        // the sign bit marks the call as a resumption
        this.rV = this.rV or Int.MIN_VALUE
        // the suspend function is re-entered with this continuation, which carries its saved state
        val toggleWatchLater: suspend (String, Nothing, Nothing) -> Any? = repoItems::toggleWatchLater
        // All arguments are placeholders. On resumption the callee takes url, onCancel and
        // onResult from this object.
        return (toggleWatchLater as (String?, Any?, Any?, Continuation<Any?>) -> Any?).invoke(null, null, null, this)
    }
}
