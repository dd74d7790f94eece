/*
 * Supplies the fixed screen name showAwardScreen each time it is invoked.
 */
package app.awards

object AwardScreenNameSupplier : Function0<String> {
    override fun invoke(): String = "showAwardScreen"
}
