package com.sylerel.medical.app.billingrepo.localbilling

import com.android.billingclient.api.Purchase

/**
 * One product's details as the store last returned them. canPurchase is false once any listed
 * product has granted premium.
 */
data class SkuDetailsEntity(
    @JvmField val sku: String,
    @JvmField val canPurchase: Boolean,
    @JvmField val type: String?,
    @JvmField val price: String?,
    @JvmField val title: String?,
    @JvmField val description: String?,
    @JvmField val originalJson: String?,
)

/** The premium row; its presence with entitled = true means a verified purchase was granted. */
data class PremiumState(@JvmField val entitled: Boolean)

/** A purchase kept from the last processed batch (verified or pending). */
data class PurchaseEntity(@JvmField val purchase: Purchase)
