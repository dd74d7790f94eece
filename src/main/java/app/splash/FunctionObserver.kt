/*
 * Adapts a StartStateHandler into a LiveData Observer and forwards every emitted value to it.
 */
package app.splash

import androidx.lifecycle.Observer
import com.appodeal.ads.StartStateHandler
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(val function: StartStateHandler) : Observer<Any?>, FunctionAdapter {

        override fun onChanged(value: Any?) {
            function.invoke(value)
        }

        override fun equals(other: Any?): Boolean {
            // Equality and hashCode depend only on the wrapped handler, so two wrappers around the
            // same handler count as the same observer.
            return other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }

        override fun getFunctionDelegate(): Function<*> = function

}
