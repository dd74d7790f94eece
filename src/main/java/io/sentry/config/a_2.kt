package io.sentry.config

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * The app's accessor for the bonus-points (awards) dialog, whatever its package says. The dialog
 * is another issue's class, so it is made by name.
 */
object a_2 {
    private const val AWARDS_DIALOG = "app.awards2.AwardDescriptionDialog"

    @JvmStatic
    fun r(fm: FragmentManager) {
        val dialog = fm.fragmentFactory.instantiate(a_2::class.java.classLoader!!, AWARDS_DIALOG) as DialogFragment
        dialog.show(fm, AWARDS_DIALOG)
    }
}
