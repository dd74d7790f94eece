/*
 * Returns its input unchanged; the two shared instances differ only in variant, and both branches
 * return the text as given.
 */
package app.fulltext

class StringIdentityLambda private constructor(private val variant: Int) : Function1<String, String> {
    companion object {
        val primary = StringIdentityLambda(0)
        val secondary = StringIdentityLambda(1)
    }

    override fun invoke(text: String): String = when (variant) {
        0 ->
            text
        else ->
            text
    }
}
