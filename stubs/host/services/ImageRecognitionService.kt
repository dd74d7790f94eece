package host.services

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.soft24hours.dictionaries.dictionary6.R
import com.sun.net.httpserver.HttpExchange
import host.links.LinksServer
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in of the outside image recognition service (ApiImageClassifyService), on the links
 * server of this machine. POST /upload_image/ (multipart, part "file") answers {"task_id"};
 * GET /result/{task_id} answers {"state": "PENDING"} once, then {"state": "SUCCESS", "result"}
 * with the upload's possible entities among the sample dictionary's titles that have an entity
 * id: a title whose name is in the upload's file name comes first with confidence 0.92, the
 * others get a confidence from the upload's size. POST /verify_purchase/ refuses every purchase
 * (purchase_state 1): no purchase is valid here. POST /feedback/ is taken. A request without a
 * live sign-in token (SignInService.authorized) gets 401. A test makes uploads fail with [uploadFailure].
 */
object ImageRecognitionService {
    /** The paths of the requests served, in order (a test may clear it). */
    val requests = CopyOnWriteArrayList<String>()

    /** When set, every upload answers this HTTP status (402, 429, 500 ...); a test resets it. */
    @Volatile
    var uploadFailure: Int? = null

    private class Entry(val entityId: Int, val name: String, val definition: String)
    private class Task(val result: JSONObject, var polled: Boolean = false)

    private val tasks = ConcurrentHashMap<String, Task>()

    /** Serves the recognition paths on [server]; the titles come from [app]'s sample dictionary. */
    fun register(server: LinksServer, app: Context) = server.apply {
        val entries = sampleEntries(app)
        context("/upload_image/") { exchange ->
            requests += "upload_image"
            val body = exchange.requestBody.readBytes()
            val failure = uploadFailure
            when {
                !SignInService.authorized(exchange) -> respond(exchange, 401, null)
                failure != null -> respond(exchange, failure, null)
                else -> {
                    val (fileName, size) = filePart(exchange, body) ?: return@context respond(exchange, 400, null)
                    val taskId = UUID.randomUUID().toString()
                    tasks[taskId] = Task(recognise(entries, fileName, size))
                    respond(exchange, 200, JSONObject().put("task_id", taskId).toString())
                }
            }
        }
        context("/result/") { exchange ->
            requests += "result"
            val task = tasks[exchange.requestURI.path.removePrefix("/result/").trim('/')]
            when {
                !SignInService.authorized(exchange) -> respond(exchange, 401, null)
                task == null -> respond(exchange, 404, null)
                !task.polled -> {
                    task.polled = true
                    respond(exchange, 200, """{"state":"PENDING"}""")
                }
                else -> respond(exchange, 200, JSONObject().put("state", "SUCCESS").put("result", task.result).toString())
            }
        }
        context("/verify_purchase/") { exchange ->
            requests += "verify_purchase"
            exchange.requestBody.readBytes()
            if (!SignInService.authorized(exchange)) respond(exchange, 401, null) else respond(exchange, 200, """{"purchase_state":1}""")
        }
        context("/feedback/") { exchange ->
            requests += "feedback"
            exchange.requestBody.readBytes()
            respond(exchange, if (SignInService.authorized(exchange)) 200 else 401, null)
        }
    }

    /** The titles with an entity id, read from the app's raw base_db (the sample dictionary). */
    private fun sampleEntries(app: Context): List<Entry> {
        val file = File.createTempFile("recognition_titles", ".db")
        ZipInputStream(app.resources.openRawResource(R.raw.base_db)).use { zip ->
            zip.nextEntry
            file.outputStream().use { zip.copyTo(it) }
        }
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT entityId, name, definition FROM dictionary WHERE entityId IS NOT NULL", null).use { c ->
                generateSequence { if (c.moveToNext()) Entry(c.getInt(0), c.getString(1), c.getString(2)) else null }.toList()
            }
        }.also { file.delete() }
    }

    /** The "file" part's file name and byte count. */
    private fun filePart(exchange: HttpExchange, body: ByteArray): Pair<String, Int>? {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.takeIf { it.isNotEmpty() } ?: return null
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { it.contains("name=\"file\"") } ?: return null
        val fileName = Regex("filename=\"([^\"]*)\"").find(part)?.groupValues?.get(1) ?: return null
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        return fileName to content.length
    }

    private fun recognise(entries: List<Entry>, fileName: String, size: Int): JSONObject {
        val ranked = entries.map { entry ->
            val named = fileName.lowercase().contains(entry.name.lowercase())
            entry to if (named) 0.92 else 0.30 + (size % 50) / 100.0
        }.sortedByDescending { it.second }
        val possible = JSONArray()
        ranked.forEach { (entry, confidence) ->
            possible.put(
                JSONObject().put("name", entry.name).put("name_en", entry.name).put("entity_id", entry.entityId)
                    .put("confidence", confidence).put("description", entry.definition)
            )
        }
        val result = JSONObject().put("error", ranked.isEmpty())
        if (ranked.isEmpty()) result.put("message", "Nothing in the photo matches the dictionary.")
        else if (ranked.first().second < 0.8) result.put("improvement_suggestion", "Take the photo closer, in good light.")
        return result.put("result", JSONObject().put("possible_entities", possible))
    }

    private fun respond(exchange: HttpExchange, code: Int, json: String?) {
        val body = json?.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
}
