/*
 * Pairs its two arguments in order, nulls included, as a Kotlin Pair.
 */
package app.livedata

object PairMaker : Function2<Any?, Any?, Pair<Any?, Any?>> {
    override fun invoke(first: Any?, second: Any?): Pair<Any?, Any?> = first to second
}
