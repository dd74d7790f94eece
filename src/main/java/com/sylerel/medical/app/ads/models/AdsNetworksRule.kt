/*
 * Holds an ads configuration that Gson maps from JSON: a retry limit, a timeout in milliseconds,
 * and one list of network entries per ad format. Each JSON key is bound by @SerializedName, and
 * the key "adsNetworksData" fills adsNetworkDataList.
 */
package com.sylerel.medical.app.ads.models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, so Gson
 * can build the object and keys missing from the JSON keep these defaults.
 */
@Keep
data class AdsNetworksRule(
    @SerializedName("maxRetry")
    @Expose
    var maxRetry: Int = 5,

    @SerializedName("timeoutMs")
    @Expose
    var timeoutMs: Long = 5_000,

    @SerializedName("adsNetworksData")
    @Expose
    var adsNetworkDataList: MutableList<AdsNetworkData> = mutableListOf(),

    @SerializedName("adsNetworksBanner")
    @Expose
    var adsNetworksBanner: MutableList<AdsNetworkBanner> = mutableListOf(),

    @SerializedName("adsNetworksInterstitial")
    @Expose
    var adsNetworksInterstitial: MutableList<AdsNetworkInterstitial> = mutableListOf(),

    @SerializedName("adsNetworksRewarded")
    @Expose
    var adsNetworksRewarded: MutableList<AdsNetworksRewarded> = mutableListOf()
)
