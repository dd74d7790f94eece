// Stand-in for the app's stream over its protected asset files (m/<lang>/<name>.bin), whose
// reading is not part of this build: it reads nothing and refuses to open, so a page asking for
// such a file gets the WebView's default answer (see ArticleWebViewClient.shouldInterceptRequest).
package util

import java.io.IOException
import java.io.InputStream

class EncryptedStream(source: InputStream, key: ByteArray) : InputStream() {
    init {
        source.close()
        throw IOException("protected asset files are not readable in this build")
    }

    override fun read(): Int = -1
}
