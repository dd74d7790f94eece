/*
 * Lets a Boolean-returning function serve as an AppBarConfiguration navigate-up listener,
 * answering each onNavigateUp with the function's result. Through FunctionAdapter it exposes the
 * wrapped function, so equality and hashing follow that function.
 */
package app.qa

import androidx.navigation.ui.AppBarConfiguration
import kotlin.jvm.internal.FunctionAdapter

class NavigateUpAdapter(private val lambda: () -> Boolean) :
    AppBarConfiguration.OnNavigateUpListener, FunctionAdapter {
    override fun onNavigateUp(): Boolean = lambda()

    override fun getFunctionDelegate(): Function<*> = lambda

    // Two adapters are equal when they wrap the same function.
    override fun equals(other: Any?): Boolean =
        other is AppBarConfiguration.OnNavigateUpListener && other is FunctionAdapter &&
            lambda == other.functionDelegate

    /**
     * Hashing the wrapped function keeps hashCode consistent with equals, which compares function
     * delegates.
     */
    override fun hashCode(): Int = lambda.hashCode()
}
