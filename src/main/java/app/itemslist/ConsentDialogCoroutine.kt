package app.itemslist

import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

/**
 * Shows the privacy policy dialog hosted by this activity; declining finishes the task, accepting
 * runs onGranted.
 */
suspend fun ItemsListActivity.showConsentDialog(onGranted: () -> Unit) {
    ConsentManager.getInstance(this).showPrivacyPolicyDialog(
        this, { finishAndRemoveTask() }, onGranted
    )
}
