/*
 * Intercepts the detail screen's WebView traffic and handles link taps. Asset URLs under the m
 * prefix are answered from an EncryptedFileContainer. URLs ending in .jpg, .jpeg, .png or .webp
 * are fetched as bitmaps through Glide and re-encoded for the page, and every other URL gets the
 * default WebViewClient handling. Link taps never navigate inside the WebView; they are decoded,
 * tracked with the current Detail's name and posted as a LinkAction. The owning DetailFragment
 * supplies the webView, the viewModel, the progress display and the bitmap encoding.
 */
package app.detail

import android.graphics.Bitmap
import android.text.TextUtils
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import links.AboutLinks
import links.LinkAction
import logging.DebugLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.EncryptedFileContainer
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.ExecutionException

internal class ArticleWebViewClient(private val owner: DetailFragment) : WebViewClient() {

    public override fun onPageFinished(view: WebView, url: String) {
        // The check uses contains rather than equals, so any URL with about:blank anywhere in it
        // is skipped as well.
        if (!url.contains("about:blank")) {
            owner.showProgress(true)
        }
    }

    public override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        // Encrypted asset files are served decrypted
        if (url.startsWith("file:///android_asset/m")) {
            val container = EncryptedFileContainer(url)
            // Any Throwable from building the response is caught. The URL is logged to Crashlytics
            // before the exception is recorded, so the report shows which asset failed.
            val response = try {
                WebResourceResponse(container.getMimeType(), "UTF-8", container.openStream())
            } catch (t: Throwable) {
                val message = "shouldInterceptRequest(url=$url)"
                try {
                    if (!TextUtils.isEmpty(message)) {
                        FirebaseCrashlytics.getInstance().log(message)
                    }
                    FirebaseCrashlytics.getInstance().recordException(t)
                } catch (reportError: Throwable) {
                    DebugLog.logError("ExceptionUtils", reportError, { "$message: $t" })
                }
                null
            }
            // A null response means opening the container failed, so the WebView falls back to the
            // default handling for the same URL.
            return response ?: super.shouldInterceptRequest(view, url)
        }
        // Images are loaded through Glide so that they come from its disk cache
        try {
            // Glide is bound to the WebView here, so without one the image branches are skipped
            // and the request goes to super.
            val webView = owner.webView
            if (webView != null) {
                val locale = Locale.ROOT
                // Extensions are matched case-insensitively under Locale.ROOT, so PHOTO.JPG
                // matches. A URL with a query after the extension, such as a.png?v=2, matches none
                // of the three branches and goes to super.
                if (url.lowercase(locale).endsWith(".jpg") || url.lowercase(locale).endsWith(".jpeg")) {
                    // submit().get() blocks until Glide returns the bitmap. WebView calls
                    // shouldInterceptRequest off the UI thread, so the wait does not hold up the
                    // UI.
                    val bitmap: Bitmap = Glide.with(webView)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(url)
                        .submit()
                        .get()
                    // owner.bitmapToStream re-encodes the bitmap in the format that matches the
                    // extension, and the MIME type is set to match it.
                    return WebResourceResponse(
                        "image/jpg",
                        "UTF-8",
                        owner.bitmapToStream(bitmap, Bitmap.CompressFormat.JPEG)
                    )
                }
                if (url.lowercase(locale).endsWith(".png")) {
                    val bitmap: Bitmap = Glide.with(webView)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(url)
                        .submit()
                        .get()
                    return WebResourceResponse(
                        "image/png",
                        "UTF-8",
                        owner.bitmapToStream(bitmap, Bitmap.CompressFormat.PNG)
                    )
                }
                if (url.lowercase(locale).endsWith(".webp")) {
                    val bitmap: Bitmap = Glide.with(webView)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(url)
                        .submit()
                        .get()
                    return WebResourceResponse(
                        "image/webp",
                        "UTF-8",
                        owner.bitmapToStream(bitmap, Bitmap.CompressFormat.WEBP)
                    )
                }
            }
        } catch (e: ExecutionException) {
            // A failed or interrupted Glide load is only printed. Control then falls through to
            // the default handling below.
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return super.shouldInterceptRequest(view, url)
    }

    public override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // URLDecoder turns %20 and + into spaces, so a%20b+c becomes "a b c". A malformed escape
        // such as %zz throws and is handled below.
        val decodedUrl = try {
            URLDecoder.decode(url, "UTF-8")
        } catch (decodeException: Exception) {
            try {
                FirebaseCrashlytics.getInstance().recordException(decodeException)
            } catch (reportError: Throwable) {
                DebugLog.logError("ExceptionUtils", reportError, { "shouldOverrideUrlLoading(url=$url): $decodeException" })
            }
            // Returning true cancels the navigation, so a URL that cannot be decoded is dropped
            // instead of being opened in the WebView.
            return true
        }
        // The click is tracked against the article currently held in the view model's state flow,
        // using the app-wide language.
        val detail: Detail = owner.viewModel.detailStateFlow.value
        TrackerUtils.in_app_link_click(StaticData.lang, detail.name, decodedUrl)
        // Every decodable link is passed on as a LinkAction. Returning true keeps the WebView on
        // the article.
        AboutLinks.getDefault().post(LinkAction(decodedUrl))
        return true
    }
}
