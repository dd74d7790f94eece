@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.fulltext

import com.sylerel.medical.app.data.databases.RepoItems

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/**
 * Holds the saved locals of a suspended getTitleByName call between suspension and resumption.
 */
class TitleByNameContinuation(
    @JvmField val repoItems: RepoItems,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    @JvmField var rV: Ref.ObjectRef<String>? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        result = p0.value
        // the sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        // the suspend function is re-entered with this continuation, which carries its saved state
        val getTitleByName: suspend (String) -> Any? = repoItems::getTitleByName
        // The null is a placeholder. On resumption the callee restores the name and locals from
        // this object.
        return (getTitleByName as (String?, Continuation<Any?>) -> Any?).invoke(null, this)
    }
}
