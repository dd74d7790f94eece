package com.sylerel.medical.app.ui.detailscreen

/** The article fragment under the name the list screen uses. */
typealias DetailFragment = app.detail.DetailFragment2
