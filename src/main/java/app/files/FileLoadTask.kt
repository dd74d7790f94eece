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

/**
 * Reads the picked file [uri] back into the user's tables (see UserDataArchive); a file that is
 * not such an archive changes nothing and shows an error. The third argument is unused.
 */
class FileLoadTask(
    private val presenter: FileImportPresenter,
    private val uri: Uri,
    @Suppress("UNUSED_PARAMETER") unused: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val resolver = presenter.activity.contentResolver
        try {
            withContext(Dispatchers.IO) {
                val input = resolver.openInputStream(uri) ?: throw IOException("no stream for $uri")
                val entries = input.use { UserDataArchive.read(it) }
                val dictionary = MyApplication.getInstance().dictionary
                dictionary.open()
                UserDataArchive.apply(dictionary.database!!, entries)
            }
            presenter.dataLoaded()
            presenter.showMessage(presenter.getString(R.string.export_import_loaded))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("FileImportPresenter", "load failed: $uri" , e)
            presenter.showError(presenter.getString(R.string.export_import_load_failed))
        }
    }
}
