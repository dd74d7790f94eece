package com.sylerel.medical.app.ui.premiumscreen

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.billingrepo.BillingRepository
import premium.PremiumIntents

/**
 * The purchase screen: the two one-time products, each of which disables ads, and a purchase
 * button for the offered one. What the store answers (including that it is not available) is
 * shown under the products.
 */
class PremiumBayActivity : AppCompatActivity() {

    /** Where the screen was opened from, sent with the purchase event. */
    var from: String = ""
        private set

    /**
     * The product the purchase button buys: the sale a deep link names when it is a listed product,
     * otherwise the first product.
     */
    lateinit var offeredSku: String
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_bay)
        val repository = BillingRepository.getInstance()
        val skus = repository.skus
        from = intent.getStringExtra(PremiumIntents.EXTRA_FROM) ?: ""
        val saleId = intent.getStringExtra(PremiumIntents.EXTRA_SALE_ID)
        offeredSku = if (saleId != null && saleId in skus) saleId else skus[0]

        // The rows follow the order of the repository's product list.
        findViewById<View>(R.id.optionDisableAds).setOnClickListener {
            onPurchaseOptionClick(this, skus[0], from, it)
        }
        findViewById<View>(R.id.optionSale).setOnClickListener {
            onPurchaseOptionClick(this, skus[1], from, it)
        }
        findViewById<View>(R.id.buttonPurchase).setOnClickListener { onButtonClick(this, it) }

        // Prices exist only once the store has returned the products' details.
        val prices = mapOf(
            skus[0] to findViewById<TextView>(R.id.optionDisableAdsPrice),
            skus[1] to findViewById<TextView>(R.id.optionSalePrice),
        )
        repository.skuDetails.observe(this) { details ->
            details?.forEach { prices[it.sku]?.text = it.price }
        }
        val message = findViewById<TextView>(R.id.premiumMessage)
        repository.errorMessage.observe(this) { message.text = it }
    }

    companion object {
        /** Opens the purchase screen; from names the place it was opened from. */
        @JvmStatic
        fun start(@StringRes from: Int, activity: Activity) {
            activity.startActivity(PremiumIntents.createIntent(activity, activity.getString(from), null))
        }

        /** The purchase button buys the offered product. */
        @JvmStatic
        fun onButtonClick(activity: PremiumBayActivity, view: View) {
            onPurchaseOptionClick(activity, activity.offeredSku, activity.from, view)
        }

        /** Starts the store's purchase flow for sku through the billing repository. */
        @JvmStatic
        fun onPurchaseOptionClick(activity: PremiumBayActivity, sku: String, from: String, view: View) {
            BillingRepository.getInstance().launchPurchaseFlow(activity, from, sku)
        }
    }
}
