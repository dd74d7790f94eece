package com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** A stored purchase the server is asked to verify when it answers 402. */
@Keep
data class PurchaseVerificationRequest(
    @SerializedName("product_id") val productId: String,
    @SerializedName("purchase_token") val purchaseToken: String,
)

/** purchaseState 0: the purchase is valid. */
@Keep
data class PurchaseVerificationResponse(@SerializedName("purchase_state") val purchaseState: Int)
