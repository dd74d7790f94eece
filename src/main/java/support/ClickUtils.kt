package support

import android.app.Activity
import android.content.Intent
import android.net.Uri

object ClickUtils {
    /**
     * Opens a chooser of e-mail apps with a message to [email]; the subject names the app and
     * where the user came from.
     */
    fun sendSupportEmail(activity: Activity, email: String, appName: String, from: String, chooserTitle: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "$appName ($from)")
        activity.startActivity(Intent.createChooser(intent, chooserTitle))
    }
}
