package com.sylerel.medical.app.events

/** Opens the article of the dictionary entry [entityId]. */
data class EventLaunchDetailByEntityId(val entityId: Int)
