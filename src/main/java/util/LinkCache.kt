package util

import android.content.Context
import com.sylerel.medical.app.data.models.Link

/** The links list in memory, as last loaded. */
object LinkCache {
    private const val CLICKS_PREFS = "link_clicks"

    @JvmStatic
    var links: List<Link> = emptyList()

    /** A random link of this priority other than exclude, or null when there is none. */
    @JvmStatic
    fun pickLink(priority: Link.PRIORITY, exclude: Link?): Link? =
        links.filter { it.priority == priority && it != exclude }.randomOrNull()

    /** Counts a tap on link, by its address. */
    @JvmStatic
    fun registerClick(context: Context, link: Link) {
        val prefs = context.getSharedPreferences(CLICKS_PREFS, Context.MODE_PRIVATE)
        prefs.edit().putInt(link.url, prefs.getInt(link.url, 0) + 1).apply()
    }
}
