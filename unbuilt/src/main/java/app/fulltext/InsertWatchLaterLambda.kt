/*
 * A suspend lambda that inserts one row holding watchLaterId into the watchLater table of
 * RepoItems.db's database, finishing in a single step with no suspension point.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.fulltext

import android.content.ContentValues

import com.sylerel.medical.app.data.databases.RepoItems

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

class InsertWatchLaterLambda(
    @JvmField val watchLaterId: Int,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation),
    Function2<CoroutineScope, Continuation<Any?>, Any?> {

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as InsertWatchLaterLambda).invokeSuspend(Result.success(Unit))
    }

    override fun create(p0: Any?, continuation: Continuation<*>): Continuation<Any?> {
        // Each invocation gets a new instance that copies watchLaterId and binds the caller's
        // continuation.
        val dispatcher = InsertWatchLaterLambda(
            watchLaterId,
            continuation as Continuation<Any?>
        )
        return dispatcher as Continuation<Any?>
    }

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        p0.getOrThrow()
        val context = RepoItems.db
        val dbExt = context
        ContentValues().also { values: ContentValues ->
            values.put("Id", watchLaterId)
            // If database is null, nothing is inserted and the lambda still returns Unit; the row
            // id that insert returns is dropped.
            dbExt.database?.also { it.insert("watchLater", null as String?, values) }
        }
        return Unit
    }
}
