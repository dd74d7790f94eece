package app.awards2

import android.view.View
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.dictionaries.dictionary6.R

internal suspend fun AwardDescriptionDialog.activateFeature(view: View) {
    // An unmapped view id gives null, so nothing is enabled and every row refreshes without a
    // message.
    val feature = when (view.id) {
        R.id.clearHistoryButton -> 1
        R.id.exportImportButton -> 2
        R.id.printPdfButton -> 3
        R.id.fullsearchButton -> 10
        else -> null
    }
    // A feature that could not be enabled stays pending so its row shows why
    val insufficientFeature = if (feature != null && PreferencesHelper.enableFeature(feature)) {
        null
    } else {
        feature
    }
    refreshRows(insufficientFeature)
}
