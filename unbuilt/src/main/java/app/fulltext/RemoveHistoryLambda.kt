/*
 * A suspend lambda that removes the history entry for idOrUrl through RepoItems.db.removeHistory
 * and returns Unit, in one step without suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.fulltext

import com.sylerel.medical.app.data.databases.RepoItems

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

class RemoveHistoryLambda(
    @JvmField val idOrUrl: String,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation),
    Function2<CoroutineScope, Continuation<Any?>, Any?> {

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as RemoveHistoryLambda).invokeSuspend(Result.success(Unit))
    }

    override fun create(p0: Any?, continuation: Continuation<*>): Continuation<Any?> {
        // Each invocation gets a new instance carrying the same idOrUrl and the caller's
        // continuation.
        val dispatcher = RemoveHistoryLambda(
            idOrUrl,
            continuation as Continuation<Any?>
        )
        return dispatcher as Continuation<Any?>
    }

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        // A failure passed in is rethrown before anything is removed.
        p0.getOrThrow()
        val context = RepoItems.db
        context.removeHistory(idOrUrl)
        return Unit
    }
}
