package io.sentry.config

import androidx.fragment.app.FragmentManager
import app.awards2.AwardDescriptionDialog

/**
 * The app's accessor for the bonus-points (awards) dialog, whatever its package says.
 */
object AwardDescriptionLauncher {
    @JvmStatic
    fun show(fm: FragmentManager) {
        AwardDescriptionDialog().show(fm, "AwardDescriptionDialog")
    }
}
