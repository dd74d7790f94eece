package com.sylerel.medical.app.ui.deeplinks

import com.soft24hours.dictionaries.dictionary6.R
import android.app.Activity
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import deeplink.DeepLinkPage
import logging.DebugLog
import premium.PremiumIntents
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Objects

/**
 * Opens the page a deep link names (the start screen, the purchase screen for a sale, or a
 * dictionary page) and finishes. The links' host is the deep_link_host setting.
 */
class DeepLinkActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        route(intent.data)
    }

    private fun route(link: Uri?) {
        if (DebugLog.isLoggable(Log.DEBUG)) {
            Objects.toString(link)
        }
        // Each page is registered with its ordinal as the match code, so a match indexes
        // values() directly. -1 means no page matched.
        val matcher = UriMatcher(-1)
        for (page in DeepLinkPage.values()) {
            matcher.addURI(getString(R.string.deep_link_host), page.path, page.ordinal)
        }
        val bundle = Bundle()
        if (link != null) {
            val match = matcher.match(link)
            // Unmatched links fall back to HOME at index 0.
            var page = DeepLinkPage.HOME
            var pageIndex = 0
            if (match != -1) {
                page = DeepLinkPage.values()[match]
                pageIndex = match
            }
            bundle.putInt("link", pageIndex)
            val ordinal = page.ordinal
            if (ordinal != 1) {
                if (ordinal == 2) {
                    // The PAGE path matches exactly three segments: index 1 is the language and
                    // index 2 the URL-encoded page.
                    val pathSegments = link.pathSegments
                    bundle.putString("page_lang_code", pathSegments[1])
                    bundle.putString(
                        "page_internal_url",
                        URLDecoder.decode(pathSegments[2], StandardCharsets.UTF_8.toString()),
                    )
                }
            } else {
                bundle.putString("saleid", link.lastPathSegment)
            }
        }
        DebugLog.isLoggable(Log.DEBUG)
        // Read the target page back from the bundle
        var page = DeepLinkPage.HOME
        val pageIndex = bundle.getInt("link", -1)
        // A missing key reads as -1, which fails the bounds check and keeps HOME.
        if (pageIndex > -1 && pageIndex < DeepLinkPage.values().size) {
            page = DeepLinkPage.values()[pageIndex]
        }
        if (DebugLog.isLoggable(Log.DEBUG)) {
            Objects.toString(page)
        }
        when (page.ordinal) {
            0 -> startActivity(Intent(this, FirstPrepare::class.java))
            1 -> {
                val saleId = bundle.getString("saleid")
                startActivity(PremiumIntents.createIntent(this, "from_deep_link", saleId))
            }
            2 -> {
                val langCode = bundle.getString("page_lang_code")
                val internalUrl = bundle.getString("page_internal_url")
                val intent = Intent(this, FirstPrepare::class.java)
                if (langCode != null) {
                    intent.putExtra("lang_code", langCode)
                }
                if (internalUrl != null) {
                    intent.putExtra("page_internal_url", internalUrl)
                }
                startActivity(intent)
            }
        }
        // Finishes in every case, including page ordinals with no branch above.
        finish()
    }
}
