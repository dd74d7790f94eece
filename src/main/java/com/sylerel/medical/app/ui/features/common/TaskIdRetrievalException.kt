package com.sylerel.medical.app.ui.features.common

/** The service accepted an upload without giving its task id. */
class TaskIdRetrievalException(message: String) : Exception(message)
