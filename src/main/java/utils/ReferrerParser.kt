package utils

import android.net.Uri

object ReferrerParser {
    /** The utm_* parameters of an install referrer ("utm_source=a&utm_medium=b..."). */
    fun extractUtmParameters(referrer: String?): Map<String, Any?> {
        if (referrer.isNullOrEmpty()) return emptyMap()
        val uri = Uri.parse("?$referrer")
        return uri.queryParameterNames.filter { it.startsWith("utm_") }.associateWith { uri.getQueryParameter(it) }
    }
}
