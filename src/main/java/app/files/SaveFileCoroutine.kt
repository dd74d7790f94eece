/*
 * Writes the user's tables into the picked document on the IO dispatcher, then reports success or
 * failure through the presenter's toasts.
 */
package app.files

import android.net.Uri
import android.util.Log
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.application.MyApplication
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/** Writes the user's data to the picked file [uri] (see UserDataArchive), then reports. */
class SaveFileCoroutine(
    private val presenter: FileImportPresenter,
    private val uri: Uri,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val resolver = presenter.activity.contentResolver
        try {
            withContext(Dispatchers.IO) {
                val dictionary = MyApplication.getInstance().dictionary
                dictionary.open()
                // Mode "wt" truncates the document, so a longer file already at the uri keeps no
                // bytes past the new zip.
                val out = resolver.openOutputStream(uri, "wt") ?: throw IOException("no stream for $uri")
                out.use { UserDataArchive.write(dictionary.database!!, it) }
            }
            presenter.showMessage(presenter.getString(R.string.export_import_saved))
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so without this rethrow a cancelled save
            // would be shown as a failed one.
            throw e
        } catch (e: Exception) {
            Log.w("FileImportPresenter", "save failed: $uri" , e)
            // Open failures from dictionary.open() (SQLiteException) and stream errors both end
            // here.
            presenter.showError(presenter.getString(R.string.export_import_save_failed))
        }
    }
}
