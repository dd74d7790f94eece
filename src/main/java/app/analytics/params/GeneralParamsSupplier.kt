package app.analytics.params

import com.sylerel.medical.app.application.MyApplication
import data.DatabaseProvider


/**
 * Builds one of several values chosen by selector. Input is cast to the type each branch expects,
 * so a mismatched input and selector pair throws ClassCastException.
 */
class GeneralParamsSupplier(
    val input: Any,
    val selector: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (selector) {
            0 -> {
                DatabaseProvider.instance.create(input as MyApplication)
            }

            // The ad SDK's branches (1 and up) stay out of the build, in unbuilt/.
            else -> throw IllegalArgumentException("selector $selector")
        }
    }
}
