package premium

import android.app.Activity
import android.content.Intent
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity

/** Intents that open the purchase screen. */
object PremiumIntents {
    /** Where the screen was opened from; it goes with the purchase event. */
    const val EXTRA_FROM = "from"

    /** The product a sale link offers; null when the screen was not opened from one. */
    const val EXTRA_SALE_ID = "sale_id"

    @JvmStatic
    fun createIntent(activity: Activity, from: String, saleId: String?): Intent =
        Intent(activity, PremiumBayActivity::class.java)
            .putExtra(EXTRA_FROM, from)
            .putExtra(EXTRA_SALE_ID, saleId)
}
