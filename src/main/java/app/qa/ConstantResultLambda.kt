/*
 * Each constant is a no-argument function that always returns its fixed result.
 */
package app.qa

enum class ConstantResultLambda(private val result: Any) : () -> Any {
    returnFalse(false),
    returnUnit(Unit),
    returnUnitDefault(Unit);

    override fun invoke(): Any = result
}
