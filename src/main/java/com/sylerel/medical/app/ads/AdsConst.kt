package com.sylerel.medical.app.ads

/** Names shared by AdsManager and the network managers. */
object AdsConst {
    /** The ad networks, as reported to analytics. */
    enum class NETWORKS { ADMOB, APPODEAL }

    /** The ad formats, as reported to analytics. */
    enum class AD_FORMAT { BANNER, INTERSTITIAL, REWARDED }

    /** What a banner's failure asks of AdsManager: try again later, build anew, or give up. */
    enum class AdsFailedHandling { Retry, Recreate, Fatal }
}
