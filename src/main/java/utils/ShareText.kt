package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.PrintWriter
import java.io.StringWriter

/** Offers [text] to the apps that share plain text. */
fun shareText(activity: Activity, text: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, text)
    activity.startActivity(Intent.createChooser(intent, text))
}

/** The stack trace of [e] as text, for messages. */
fun stackTraceText(e: Throwable): String {
    val writer = StringWriter()
    e.printStackTrace(PrintWriter(writer))
    return writer.toString()
}

/** Opens [url] in the browser. */
fun openUrl(activity: Activity, url: String) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
