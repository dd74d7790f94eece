package com.sylerel.medical.app.detail

/**
 * How a link is opened, by the code stored in linksInfo.Type. The code names it under four names
 * (MediaType, MediaCategory, ActionType here and in app.detail); the launchers branch on the
 * ordinal: 0 the app's own article page, 1 another app (the browser), 2 and 3 a web page in the app.
 */
enum class LinkActionType(val code: Int) {
    Detail(0),
    ApplicationInDetail(1),
    WebViewInDetail(2),
    CustomTabInDetail(3);

    val id: Int
        get() = code

    companion object {
        /** An unknown code opens as the app's own article page. */
        @JvmStatic
        fun findByCode(code: Int): LinkActionType = entries.firstOrNull { it.code == code } ?: Detail
    }
}
