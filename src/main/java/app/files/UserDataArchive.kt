package app.files

import io.requery.android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * The user's data as one zip: an entry "<table>.json" per table (favorites, history, watchLater),
 * each a JSON array of row objects, and "starred.json", the ids of the starred titles.
 */
object UserDataArchive {

    private class Table(val name: String, val columns: List<String>, val insert: String)

    private val TABLES = listOf(
        Table("favorites", listOf("lang", "url"), "INSERT OR IGNORE INTO favorites(lang, url) VALUES(?, ?)"),
        // History rows are added unless the same entry is already there.
        Table(
            "history", listOf("itemId", "url"),
            "INSERT INTO history(itemId, url) SELECT ?1, ?2 WHERE NOT EXISTS" +
                " (SELECT 1 FROM history WHERE itemId IS ?1 AND url IS ?2)"
        ),
        Table("watchLater", listOf("Id"), "INSERT OR IGNORE INTO watchLater(Id) VALUES(?)"),
    )

    private const val STARRED = "starred"

    fun write(db: SQLiteDatabase, out: OutputStream) {
        ZipOutputStream(out).use { zip ->
            for (table in TABLES) {
                val rows = JSONArray()
                val order = if (table.name == "history") " ORDER BY _id" else ""
                db.query("SELECT ${table.columns.joinToString()} FROM ${table.name}$order").use { c ->
                    while (c.moveToNext()) {
                        val row = JSONObject()
                        table.columns.forEachIndexed { i, col ->
                            row.put(col, if (c.isNull(i)) JSONObject.NULL else c.getString(i))
                        }
                        rows.put(row)
                    }
                }
                putEntry(zip, table.name, rows)
            }
            val starred = JSONArray()
            db.query("SELECT _id FROM dictionary WHERE is_favorites=1").use { c ->
                while (c.moveToNext()) starred.put(c.getLong(0))
            }
            putEntry(zip, STARRED, starred)
        }
    }

    private fun putEntry(zip: ZipOutputStream, name: String, rows: JSONArray) {
        zip.putNextEntry(ZipEntry("$name.json"))
        zip.write(rows.toString().toByteArray(Charsets.UTF_8))
        zip.closeEntry()
    }

    /**
     * Reads the whole archive before anything is written, so a damaged file changes nothing;
     * throws IOException when it is not such an archive.
     */
    fun read(input: InputStream): Map<String, JSONArray> {
        val entries = HashMap<String, JSONArray>()
        try {
            ZipInputStream(input).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val text = zip.readBytes().toString(Charsets.UTF_8)
                    entries[entry.name.removeSuffix(".json")] = JSONArray(text)
                }
            }
        } catch (e: org.json.JSONException) {
            throw IOException("damaged entry", e)
        }
        val expected = TABLES.map { it.name } + STARRED
        if (!entries.keys.containsAll(expected)) throw IOException("not a backup: ${entries.keys}")
        // Every row must carry its table's columns.
        for (table in TABLES) {
            val rows = entries.getValue(table.name)
            for (i in 0 until rows.length()) {
                val row = rows.optJSONObject(i) ?: throw IOException("damaged row in ${table.name}")
                if (!table.columns.all { row.has(it) }) throw IOException("damaged row in ${table.name}")
            }
        }
        return entries
    }

    /** Adds the archive's rows to the tables; rows already there stay as they are. */
    fun apply(db: SQLiteDatabase, entries: Map<String, JSONArray>) {
        for (table in TABLES) {
            val rows = entries.getValue(table.name)
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                val args: Array<Any?> = table.columns.map { if (row.isNull(it)) null else row.get(it).toString() }.toTypedArray()
                db.execSQL(table.insert, args)
            }
        }
        val starred = entries.getValue(STARRED)
        for (i in 0 until starred.length()) {
            db.execSQL("UPDATE dictionary SET is_favorites=1 WHERE _id=?", arrayOf<Any?>(starred.getLong(i)))
        }
    }
}
