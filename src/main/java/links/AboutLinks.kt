package links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.soft24hours.dictionaries.dictionary6.R
import org.greenrobot.eventbus.EventBus

/** The app's event bus under the names the code asks it by, and the links to the app's store page. */
object AboutLinks {
    @JvmStatic
    fun getDefault(): EventBus = EventBus.getDefault()

    @JvmStatic
    fun getInstance(): EventBus = EventBus.getDefault()

    /** The app's page on the store's web site. */
    private fun storeWebUrl(activity: Activity) = "https://play.google.com/store/apps/details?id=${activity.packageName}"

    /** Opens the app's page in the store app, or on the store's web site where no store app is installed. */
    @JvmStatic
    fun rateApp(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeWebUrl(activity))))
        }
    }

    /** Offers a message with the app's store page to the apps that share plain text. */
    @JvmStatic
    fun shareApp(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            activity.getString(R.string.share_app_text, activity.getString(R.string.app_name), storeWebUrl(activity))
        )
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.about_share_app)))
    }
}
