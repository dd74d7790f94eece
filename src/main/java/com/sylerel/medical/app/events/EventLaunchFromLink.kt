/*
 * Event record pairing a link action type with the URL the app was launched from.
 */
package com.sylerel.medical.app.events

import androidx.annotation.Keep
import com.sylerel.medical.app.detail.LinkActionType

@Keep
data class EventLaunchFromLink(val type: LinkActionType, val url: String)
