package theme

import android.content.Context
import android.util.TypedValue

/** The colour the context's theme gives attr. */
fun getColorFromAttr(attr: Int, context: Context): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return value.data
}
