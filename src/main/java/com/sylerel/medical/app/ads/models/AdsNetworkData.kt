package com.sylerel.medical.app.ads.models

import androidx.annotation.Keep

/** A network to initialise: the classname it registers its params under, its order and params. */
@Keep
data class AdsNetworkData(
    var classname: String = "",
    var orderNum: Int = 0,
    var params: String? = null
)
