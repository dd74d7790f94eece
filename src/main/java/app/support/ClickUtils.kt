package app.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View

/** Click helpers: the feedback and support e-mails and click listeners. */
object ClickUtils {
    /**
     * Opens a chooser of e-mail apps with a message to email; the subject names the app and what
     * the message is about (for an article: "<lang>/<title>").
     */
    @JvmStatic
    fun sendFeedbackEmail(activity: Activity, email: String, appName: String, about: String, chooserTitle: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "$appName: $about")
        activity.startActivity(Intent.createChooser(intent, chooserTitle))
    }

    /** The support e-mail: the subject names the app and where the user wrote from ([tag]). */
    @JvmStatic
    fun sendEmail(activity: Activity, to: String, appName: String, tag: String, chooserTitle: String) =
        support.ClickUtils.sendSupportEmail(activity, to, appName, tag, chooserTitle)

    @JvmStatic
    fun setClickListener(view: View, listener: (View) -> Unit) {
        view.setOnClickListener { listener(it) }
    }

    /** Sets listener on view; taps within intervalMs of the last handled one are dropped. */
    @JvmStatic
    fun setDebouncedClickListener(view: View, intervalMs: Long, listener: (View) -> Unit) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= intervalMs) {
                last = now
                listener(it)
            }
        }
    }
}
