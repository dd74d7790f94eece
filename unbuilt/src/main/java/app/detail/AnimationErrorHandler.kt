/*
 * Implements a ResultListener for Throwables: on each callback it switches the LottieAnimationView
 * to a bundled asset picked by kind, then sends a breadcrumb with the url and the exception to
 * Crashlytics, falling back to DebugLog if that reporting throws.
 */
package app.detail

import android.text.TextUtils
import app.callbacks.ResultListener
import app.crash.CrashLogMessage
import logging.DebugLog
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * On failure, swaps in a local animation asset and reports the error with the url to Crashlytics.
 * Kind 0 is the PDF case, and any other value is treated as image search.
 */
internal class AnimationErrorHandler(private val animationView: LottieAnimationView, private val url: String, private val kind: Int) : ResultListener<Throwable> {
    override fun onResult(t: Throwable) {
        // Only kind 0 is special; for example, kind 1 or -1 both take the else branch.
        when(kind) {
            0 -> {
                animationView.setAnimation("pdfExport.json")
                val message = "DetailFragment itemPdf error $url"
                try {
                    if (!TextUtils.isEmpty(message)) {
                        // Logged before recordException so the breadcrumb accompanies the recorded
                        // report.
                        FirebaseCrashlytics.getInstance().log(message)
                    }
                    FirebaseCrashlytics.getInstance().recordException(t)
                } catch (e: Throwable) {
                    // Keeps both the original throwable t and its message, alongside the reporting
                    // error e.
                    DebugLog.logError("ExceptionUtils", e, CrashLogMessage(t, message, 5))
                }
            }
            else -> {
                // The asset swap happens before reporting and outside the try.
                animationView.setAnimation("imageSearch.json")
                val message = "BaseItemListActivity imageSearch error $url"
                try {
                    if (!TextUtils.isEmpty(message)) {
                        FirebaseCrashlytics.getInstance().log(message)
                    }
                    FirebaseCrashlytics.getInstance().recordException(t)
                } catch (e: Throwable) {
                    DebugLog.logError("ExceptionUtils", e, CrashLogMessage(t, message, 5))
                }
            }
        }
    }
}
