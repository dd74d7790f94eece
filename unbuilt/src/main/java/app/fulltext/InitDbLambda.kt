/*
 * A suspend lambda that takes the shared RepoItems.db and runs DbOperationLambda on it on the IO
 * dispatcher through withContext. It is a two-state machine kept in label. State 0 starts the
 * switch and returns COROUTINE_SUSPENDED if withContext suspends, and state 1 returns the result
 * passed back on resumption.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.fulltext

import com.sylerel.medical.app.data.databases.RepoItems

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitDbLambda(
    arity: Int,
    continuation: Continuation<Any?>?
) : SuspendLambda(arity, continuation),
    Function2<CoroutineScope, Continuation<Any?>, Any?> {

    @JvmField
    var label: Int = 0

    constructor() : this(2, null)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        // create builds a fresh instance bound to the caller's continuation, so each invocation
        // has its own label starting at 0.
        return (create(p1, p2) as InitDbLambda).invokeSuspend(Result.success(Unit))
    }

    override fun create(p0: Any?, continuation: Continuation<*>): Continuation<Any?> {
        val dispatcher = InitDbLambda(2, continuation as Continuation<Any?>)
        return dispatcher as Continuation<Any?>
    }

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                // Rethrows a failure delivered to the first step.
                p0.getOrThrow()
                val context = RepoItems.db
                // label is set before the call so that a later resume takes the state 1 branch.
                label = 1
                // withContext is called directly with this lambda as its continuation
                val withContextRef: suspend (CoroutineContext, Nothing) -> Any? = ::withContext
                val outcome = (withContextRef as (CoroutineContext, Any?, Continuation<Any?>) -> Any?)
                    .invoke(Dispatchers.IO, DbOperationLambda(context, null), this)
                if (outcome === suspended) {
                    return suspended
                }
                return outcome
            }
            1 -> return p0.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
