/*
 * Wraps a PreviewSheetCallback or a one-argument function as a LiveData Observer, and the
 * constructor used sets the kind code that onChanged switches on.
 */
package app.detail

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter private constructor(
    private val kind: Int,
    private val function: Function<*>,
) : Observer<Any?>, FunctionAdapter {

    constructor(function: PreviewSheetCallback) : this(0, function)

    constructor(function: Function1<Any?, Any?>) : this(2, function)

    /**
     * Equality ignores kind: any Observer that is also a FunctionAdapter with an equal delegate
     * matches, and hashCode agrees by hashing that same function.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return function == other.getFunctionDelegate()
        }
        return false
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (function as PreviewSheetCallback).invoke(value)
            else -> (function as (Any?) -> Any?).invoke(value)
        }
    }

    override fun hashCode(): Int = function.hashCode()
}
