package app.fulltext

import android.util.Log
import logging.DebugLog
import app.logging.LogConfig
import app.errors.ErrorUtils
import com.appodeal.ads.utils.reflection.AppAccess
import com.github.luben.zstd.ZstdInputStream
import com.soft24hours.dictionaries.dictionary6.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.flow.FlowCollector

/**
 * Writes the decompressed full-text index into the owner's DB_PATH and reports progress through
 * UnzipStatus emissions.
 */
class DictionaryUnzipper(private val owner: DictionaryDatabase) {

    suspend fun FlowCollector<UnzipStatus>.unzip() {
        try {
            AppAccess.isInfoLoggable()
            val context = AppAccess.context()
            // The compressed full-text index is a raw resource of this dictionary's package
            val identifier = context.resources.getIdentifier(
                "fts",
                "raw",
                "com.soft24hours.dictionaries.dictionary6." +
                    AppAccess.context().resources.getString(R.string.features_fts_name_template)
            )
            DebugLog.isLoggable(Log.INFO)
            val inputStream = context.resources.openRawResource(identifier)
            val outFile = File(owner.DB_PATH, DictionaryDatabase.ftsFileName())
            val outputStream = runCatching { FileOutputStream(outFile.absolutePath) }
                .onFailure { inputStream.close() }.getOrThrow()

            runCatching {
                // Progress goes from 0 to 100, and success turns true only in the last emission,
                // after the streams are closed.
                emit(UnzipStatus(percent = 0, success = false))

                val bufferSize = BufferConfig.bufferSize.toInt()
                val zis = ZstdInputStream(inputStream)
                val buffer = ByteArray(bufferSize)
                try {
                    var len: Int
                    try {
                        // The loop stops at end of stream (-1) or on 0. A read error is logged and
                        // rethrown, so onFailure removes the truncated file.
                        while (zis.read(buffer).also { len = it } > 0) {
                            outputStream.write(buffer, 0, len)
                        }
                    } catch (e: Exception) {
                        DebugLog.log("ZstdHelper", e, LogConfig.ZSTD_READ_FAILED)
                        throw e
                    }
                } finally {
                    zis.close()
                }

                emit(UnzipStatus(percent = 100, success = false))
            }.onFailure { e ->
                DebugLog.log("UNZIP", e, ErrorMessageSupplier.UNZIP_FAILED)
                try {
                    // Removes the partly written file so that a truncated index is not left at the
                    // target path.
                    outFile.delete()
                } catch (e2: Exception) {
                    DebugLog.log("UNZIP", e2, ErrorMessageSupplier.DELETE_FAILED)
                }
            }.also {
                DebugLog.isLoggable(Log.INFO)
                // This runs whether the copy succeeded or failed, so both streams are closed in
                // either case.
                outputStream.flush()
                outputStream.close()
                inputStream.close()
            }.getOrThrow()

            DebugLog.isLoggable(Log.INFO)
            // Files of older versions go once the new one is in place
            DictionaryDatabase.deleteOldDatabase(owner, owner.DB_PATH)

            emit(UnzipStatus(percent = 100, success = true))
        } catch (e: Exception) {
            DebugLog.log("RefContentDBHelper", e, ErrorMessageSupplier.REFERENCE_FAILED)
            // Errors from resolving or opening the resource or output file, and a failed copy, end
            // up here and are emitted as a failure status instead of being thrown.
            emit(UnzipStatus(true, ErrorUtils.describe(e), 0L, -1L))
        }
    }
}
