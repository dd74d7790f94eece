package com.sylerel.medical.app.data.models

/** A category of the dictionary: its id and name. */
data class CategoryInfo(val id: Int, val name: String)
