/*
 * Supplies fixed log messages for database and full-text search failures as zero-argument
 * functions, so a caller can hand over a message that is built only when needed. Each instance
 * picks its text by its kind number in invoke. The companion holds one shared instance for each
 * kind from 0 to 21, all created with arity 0.
 */
package app.fulltext

import kotlin.jvm.internal.Lambda

/**
 * arity only goes to the Lambda base; kind alone decides which text invoke returns.
 */
class ErrorMessageSupplier(arity: Int, @JvmField val kind: Int) : Lambda<String>(arity), Function0<String> {

    override fun invoke(): String {
        // Kind 21, and any number outside 0 to 20, falls to the last branch, so an unknown kind
        // yields the history message rather than an error.
        return when (kind) {
            0 -> "exportData error"
            1 -> "handleException"
            2 -> "Retry failed in retryQuery()"
            3 -> "Failed close database!"
            4 -> "Failed close fts database!"
            5 -> "failed copy copyFTSFromZipFile(ProcessNotify)"
            6 -> "failed copy copyFTSFromZipFile(ProcessNotify) delete file "
            7 -> "failed copy copyFromZipFile"
            8 -> "failed copy copyFromZipFile delete file "
            9 -> "error delete oldDb"
            10 -> "getSoundex()"
            11 -> "failed copy installOrUpgradeFts"
            12 -> "failed copy installOrUpgradeFts delete file "
            13 -> "installOrUpgradeFts"
            14 -> "openDataBase()  m_database?.close() failed"
            15 -> "openDataBase with withExtension failed"
            16 -> "openFTS()"
            17 -> "searchByName"
            18 -> "Can't get favorites from prev db"
            19 -> "addFavorite exception"
            20 -> "addWatchLaterByUrl exception"
            else -> "addHistoryByUrl exception"
        }
    }

    /**
     * Shared instances let call sites reuse one object per message; the kind given to each must
     * match its branch in invoke, or the field name and the returned text disagree.
     */
    companion object {
        @JvmField val EXPORT_DATA_ERROR = ErrorMessageSupplier(0, 0)
        @JvmField val HANDLE_EXCEPTION = ErrorMessageSupplier(0, 1)
        @JvmField val RETRY_QUERY_FAILED = ErrorMessageSupplier(0, 2)
        @JvmField val CLOSE_DB_FAILED = ErrorMessageSupplier(0, 3)
        @JvmField val CLOSE_FTS_DB_FAILED = ErrorMessageSupplier(0, 4)
        @JvmField val COPY_FTS_FAILED = ErrorMessageSupplier(0, 5)
        @JvmField val COPY_FTS_DELETE_FAILED = ErrorMessageSupplier(0, 6)
        @JvmField val COPY_DB_FAILED = ErrorMessageSupplier(0, 7)
        @JvmField val COPY_DB_DELETE_FAILED = ErrorMessageSupplier(0, 8)
        @JvmField val DELETE_OLD_DB_FAILED = ErrorMessageSupplier(0, 9)
        @JvmField val GET_SOUNDEX = ErrorMessageSupplier(0, 10)
        @JvmField val INSTALL_FTS_COPY_FAILED = ErrorMessageSupplier(0, 11)
        @JvmField val INSTALL_FTS_DELETE_FAILED = ErrorMessageSupplier(0, 12)
        @JvmField val INSTALL_FTS = ErrorMessageSupplier(0, 13)
        @JvmField val OPEN_DB_CLOSE_FAILED = ErrorMessageSupplier(0, 14)
        @JvmField val OPEN_DB_EXTENSION_FAILED = ErrorMessageSupplier(0, 15)
        @JvmField val OPEN_FTS = ErrorMessageSupplier(0, 16)
        @JvmField val SEARCH_BY_NAME = ErrorMessageSupplier(0, 17)
        @JvmField val GET_FAVORITES_FAILED = ErrorMessageSupplier(0, 18)
        @JvmField val ADD_FAVORITE_FAILED = ErrorMessageSupplier(0, 19)
        @JvmField val ADD_WATCH_LATER_FAILED = ErrorMessageSupplier(0, 20)
        @JvmField val ADD_HISTORY_FAILED = ErrorMessageSupplier(0, 21)
    }
}
