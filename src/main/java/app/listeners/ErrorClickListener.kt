package app.listeners

import android.view.View
import app.dialog.ShowAlertRunnable
import app.itemslist.DownloadFeatureError
import app.itemslist.MainActivity
import com.soft24hours.dictionaries.dictionary6.R

/** Tap on a chip that shows an error: kind 5 shows the error's message in an alert. */
class ErrorClickListener(
    private val owner: MainActivity,
    private val info: DownloadFeatureError,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            5 -> ShowAlertRunnable(owner, info.message, owner.getString(R.string.fulltext_search_chip_by_fulltext_error_uploading_index)).run()
            else -> {}
        }
    }
}
