package app.detail

/** The link types under the names the detail and data classes use. */
typealias MediaType = com.sylerel.medical.app.detail.LinkActionType
typealias MediaCategory = com.sylerel.medical.app.detail.LinkActionType
