package com.sylerel.medical.app.ui.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Remote config "menu_animations_params": the animated menu icons, by menu item; a null item keeps
 * its bundled icon.
 */
@Keep
data class MenuAnimationsParams(
    @SerializedName("pdf_export") var pdfExport: MenuItemParams? = null,
    @SerializedName("export_import") var exportImport: MenuItemParams? = null
)
