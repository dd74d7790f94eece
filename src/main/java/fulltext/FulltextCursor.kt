package fulltext

import android.database.Cursor
import android.database.CursorWrapper

/** A cursor over the full-text database's rows. */
class FulltextCursor(cursor: Cursor) : CursorWrapper(cursor)
