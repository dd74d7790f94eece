/*
 * Returns a value from the detail fragment on each call; asking for the arguments while they are
 * null throws an IllegalStateException that names the fragment.
 */
package app.qa

import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment

// 0: the fragment's arguments; otherwise the fragment itself.
class FragmentArgsProvider(
    private val fragment: QADetailFragment,
    private val kind: Int
) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
            else -> fragment
        }
    }
}
