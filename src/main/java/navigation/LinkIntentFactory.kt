package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

/** The main screen's Intent, carrying on a deep link's language and page. */
object LinkIntentFactory {
    @JvmStatic
    fun create(context: Context, lang: String): Intent {
        val intent = Intent(context, ItemsListActivity::class.java)
        if (lang.isNotEmpty()) intent.putExtra("lang_code", lang)
        (context as? Activity)?.intent?.getStringExtra("page_internal_url")?.let { intent.putExtra("page_internal_url", it) }
        return intent
    }
}
