@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.fulltext

import com.sylerel.medical.app.data.databases.RepoItems

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/**
 * Holds the saved locals of a suspended getTitleById call between suspension and resumption.
 */
class TitleByIdContinuation(
    @JvmField val repoItems: RepoItems,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    @JvmField var id: Int = 0
    @JvmField var rV: Ref.ObjectRef<String>? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        result = p0.value
        // the sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        // the suspend function is re-entered with this continuation, which carries its saved state
        val getTitleById: suspend (Int) -> Any? = repoItems::getTitleById
        // The 0 is a placeholder. On resumption the callee reads its id and locals from this
        // object, not from the argument.
        return (getTitleById as (Int, Continuation<Any?>) -> Any?).invoke(0, this)
    }
}
