/*
 * Builds a video entry from a cursor row and formats the fun: link strings used to open the video
 * or save it for later.
 */
package com.sylerel.medical.app.data.models

import android.database.Cursor
import java.net.URLEncoder
import util.LanguageUtils

class VideoInfo(val id: Int, val title: String, val description: String, val previewWebP: String, val previewGif: String, val videoContentId: String) {
	/**
	 * The content id is URL-encoded so that it stays a single path segment.
	 */
	val videoUrl
		get() = "fun:open_video/${URLEncoder.encode(videoContentId, "UTF-8")}"

	val readLaterLink
		get() = "fun:read_later/video/$id/${URLEncoder.encode(title, "UTF-8")}"

	companion object {

		private val regexVideo = Regex("x-data://video/([0-9]+)/(.*)", RegexOption.IGNORE_CASE)

		private val regexYoutube = Regex("https://www.youtube.com/watch\\?v=(.*)", RegexOption.IGNORE_CASE)

		fun fromCursor(c: Cursor): VideoInfo? {
			val videoContentId = c.getString(0)
			val description = c.getString(1)
			var previewWebP = c.getString(2)
			val externalUrl = c.getString(3)
			val matchVideo = regexVideo.find(videoContentId)

			if(null === matchVideo)
				return null

			val (id, title) = matchVideo.destructured

			val matchYoutube = regexYoutube.find(externalUrl) ?: return null
			val youtubeId = matchYoutube.groups[1]?.value ?: return null
			val previewGif = "https://media.content.example/video/68/${LanguageUtils.code(StaticData.lang)}/gif/$id.gif"

			// A separating slash is added only when the stored preview path lacks a leading one.
			previewWebP = (if(StaticData.module_assets) "file:///android_asset/m" else "https://images.content.example/buckets240") + (if(previewWebP.startsWith("/")) "" else "/") + previewWebP
			return VideoInfo(id.toInt(), title, description, previewWebP, previewGif, youtubeId)
		}
	}
}
