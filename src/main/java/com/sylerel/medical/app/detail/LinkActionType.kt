package com.sylerel.medical.app.detail

/**
 * How a link opens, by its code in linksInfo.Type: 0 as an article, 1 in an outside app (the
 * browser), 2 and 3 in the in-app browser tab.
 */
enum class LinkActionType(val code: Int) {
    Detail(0),
    ApplicationInDetail(1),
    WebViewInDetail(2),
    WebView(3);

    val id: Int
        get() = code

    companion object {
        /** The type with this code; an unknown code opens as an article. */
        @JvmStatic
        fun findByCode(code: Int): LinkActionType = entries.firstOrNull { it.code == code } ?: Detail
    }
}
