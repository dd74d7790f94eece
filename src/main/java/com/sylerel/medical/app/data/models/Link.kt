package com.sylerel.medical.app.data.models

/** A useful (sponsored) link from the links list: its address, its text and how often it shows. */
data class Link(
    val url: String = "",
    val definition: String = "",
    val priority: PRIORITY = PRIORITY.LOW,
) {
    enum class PRIORITY { LOW, MEDIUM, HIGH }
}
