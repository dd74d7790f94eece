/*
 * A shared no-op function that serves as the dialog's default dismiss action.
 */
package app.awards2

internal object UnitLambda : () -> Unit {
    override fun invoke() = Unit
}
