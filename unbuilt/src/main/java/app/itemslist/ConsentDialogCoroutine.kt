package app.itemslist

import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import app.fulltext.DispatchLambda
import app.detail.CallbackWrapper

/**
 * Shows the privacy policy dialog hosted by this activity, with onGranted passed through
 * CallbackWrapper mode 2.
 */
suspend fun ItemsListActivity.showConsentDialog(onGranted: () -> Unit) {
    ConsentManager.getInstance(this).showPrivacyPolicyDialog(
        this, DispatchLambda(this, 26), CallbackWrapper(2, onGranted)
    )
}
