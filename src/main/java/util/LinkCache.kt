package util

import com.sylerel.medical.app.data.models.Link

/** The links list in memory, as last loaded. */
object LinkCache {
    @JvmStatic
    var links: List<Link> = emptyList()
}
