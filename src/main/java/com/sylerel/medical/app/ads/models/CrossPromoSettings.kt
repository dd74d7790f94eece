/*
 * Holds mutable cross-promotion display settings whose fields default to zero, or true for links.
 */
package com.sylerel.medical.app.ads.models

import androidx.annotation.Keep

@Keep
data class CrossPromoSettings(
    var showTimeout: Long = 0L,
    var backgroundColor: Int = 0,
    var textColor: Int = 0,
    var showLinksInDetailView: Boolean = true,
    var crossPromoBannerInterval: Int = 0
)
