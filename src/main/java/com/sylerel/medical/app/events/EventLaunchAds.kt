package com.sylerel.medical.app.events

/** A dictionary entry is to be opened after an interstitial ad: [entityId] is the entry's id. */
data class EventLaunchAds(val entityId: Int)
