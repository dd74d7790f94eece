/*
 * Maps an asset URL to a packaged .bin asset and opens it inside an EncryptedStream, passing the
 * app's package name bytes as the second argument. getMimeType guesses the type from the URL's
 * extension.
 */
package com.sylerel.medical.app.data.models

import android.content.Context
import android.webkit.MimeTypeMap
import com.appodeal.ads.utils.reflection.AppAccess
import util.EncryptedStream
import java.nio.charset.Charset
import java.util.Locale

class EncryptedFileContainer(private val url: String) {

    fun openStream(): EncryptedStream {
        // Regex.toString() yields its pattern, so "/" is appended as plain text
        val filePath = url.replace(
            "file:///android_asset/m/${StaticData.lang}" + "/".toRegex(),
            ""
        ).let { "m/${StaticData.lang}/${it}.bin" }

        val context: Context = AppAccess.context()
        val packageId = context.packageName.toByteArray(Charset.defaultCharset())

        val byteStream = context.assets.open(filePath)
        return EncryptedStream(byteStream, packageId)
    }

    fun getMimeType(): String {
        val extension: String? = MimeTypeMap.getFileExtensionFromUrl(url)
        return extension
            ?.let {
                MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(it.lowercase(Locale.ROOT))
            } ?: "image/*"
    }

    companion object {

        private const val TAG = "EncryptedFileContainer"
    }
}
