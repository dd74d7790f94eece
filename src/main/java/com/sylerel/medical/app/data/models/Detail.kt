package com.sylerel.medical.app.data.models

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

/**
 * One article: its title and its blocks (HTML), read through RefContentProvider by the item id
 * (extra "item_id") or the item's url (extra "url"). The empty Detail() (id 0) stands for "not
 * loaded yet".
 */
class Detail() {
    var id: Int = 0
        private set
    var title: String = ""
        private set
    var definition: String = ""
        private set
    var url: String = ""
        private set
    val blocks = ArrayList<String>()

    /** The article's title under the name the tracking code uses. */
    val name: String
        get() = title

    constructor(context: Context, arguments: Bundle) : this() {
        val resolver = context.contentResolver
        val uri = if (arguments.containsKey(ITEM_ID)) {
            ContentUris.withAppendedId(Uri.withAppendedPath(BASE, "detail"), arguments.getInt(ITEM_ID).toLong())
        } else {
            Uri.withAppendedPath(BASE, "detail_by_url/" + Uri.encode(arguments.getString(URL) ?: ""))
        }
        val blockIds = ArrayList<Long>()
        resolver.query(uri, null, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                if (id == 0) {
                    id = c.getInt(c.getColumnIndexOrThrow("_id"))
                    title = c.getString(c.getColumnIndexOrThrow("name")) ?: ""
                    definition = c.getString(c.getColumnIndexOrThrow("definition")) ?: ""
                    url = c.getString(c.getColumnIndexOrThrow("url")) ?: ""
                }
                val block = c.getColumnIndexOrThrow("blockId")
                if (!c.isNull(block)) blockIds.add(c.getLong(block))
            }
        }
        for (blockId in blockIds) {
            val blockUri = ContentUris.withAppendedId(Uri.withAppendedPath(BASE, "block_content"), blockId)
            resolver.query(blockUri, null, null, null, null)?.use { c ->
                if (c.moveToFirst()) blocks.add(c.getString(0) ?: "")
            }
        }
    }

    fun itemId(): Int = id

    fun itemTitle(): String = title

    /**
     * The article page: the title, the blocks as they are stored, then the item's videos, each
     * with a link that opens it (VideoInfo.videoUrl) and one that keeps it to watch later
     * (VideoInfo.readLaterLink). Relative addresses resolve against file:///android_asset/.
     */
    fun buildHtml(context: Context, videos: List<VideoInfo>): String {
        if (StaticData.labelWatchLater.isEmpty()) StaticData.loadLabels(context)
        val dark = StaticData.theme != 0
        val text = if (dark) "#EEEEEE" else "#212121"
        val link = if (dark) "#90CAF9" else "#1565C0"
        val html = StringBuilder()
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
            .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
            .append("<style>body{color:").append(text).append(";background:transparent;margin:8px}")
            .append("a{color:").append(link).append("}img{max-width:100%}")
            .append(".video{margin:12px 0}.video img{display:block}</style></head><body>")
        html.append("<h1>").append(TextUtils.htmlEncode(title)).append("</h1>")
        for (block in blocks) html.append(block)
        if (videos.isNotEmpty()) {
            html.append("<h2>").append(TextUtils.htmlEncode(StaticData.labelVideos)).append("</h2>")
            for (video in videos) {
                html.append("<div class=\"video\">")
                    .append("<a href=\"").append(video.videoUrl).append("\"><img src=\"")
                    .append(TextUtils.htmlEncode(video.previewWebP)).append("\" alt=\"\"></a>")
                    .append("<a href=\"").append(video.videoUrl).append("\">")
                    .append(TextUtils.htmlEncode(video.title)).append("</a>")
                    .append("<p>").append(TextUtils.htmlEncode(video.description)).append("</p>")
                    .append("<a class=\"read-later\" href=\"").append(video.readLaterLink).append("\">")
                    .append(TextUtils.htmlEncode(StaticData.labelWatchLater)).append("</a>")
                    .append("</div>")
            }
        }
        html.append("</body></html>")
        return html.toString()
    }

    companion object {
        const val ITEM_ID = "item_id"
        const val URL = "url"
        private val BASE: Uri = Uri.parse("content://com.soft24hours.dictionaries.dictionary6.base")
    }
}
