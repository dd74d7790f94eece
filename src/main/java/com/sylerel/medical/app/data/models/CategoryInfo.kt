package com.sylerel.medical.app.data.models

/** A category of the dictionary; id 0 is the top level (no category). */
data class CategoryInfo(val id: Int, val name: String)
