/*
 * Shows the privacy policy dialog through ConsentManager with a DispatchLambda for the activity,
 * and uses the caller's f as the dialog's callback.
 */
package app.detail

import app.fulltext.DispatchLambda
import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ui.detailscreen.DetailActivity

internal suspend inline fun privacyPolicyConsentCoroutine(
    activity: DetailActivity,
    crossinline f: () -> Unit
) {
    ConsentManager.getInstance(activity).showPrivacyPolicyDialog(activity, DispatchLambda(activity, 3), object : Function0<Unit> {
        // f is crossinline because it is called from inside this object expression, where a
        // non-local return is not allowed.
        override fun invoke() {
            f()
        }
    })
}
