package com.sylerel.medical.app.ads.adsnetworks.base

/** The reward a network granted for a watched ad. */
data class RewardItem(val amount: Int, val type: String)
