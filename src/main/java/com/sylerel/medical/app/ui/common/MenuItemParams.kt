/*
 * Gson-mapped record of a JSON URL, a repeat count and a speed, read from snake_case keys.
 */
package com.sylerel.medical.app.ui.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MenuItemParams(@SerializedName("json_url") var jsonUrl: String,
                          @SerializedName("repeat_count") var repeatCount: Int,
                          @SerializedName("speed") var speed: Double)
