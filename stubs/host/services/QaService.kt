package host.services

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soft24hours.dictionaries.dictionary6.R
import com.sun.net.httpserver.HttpExchange
import host.links.LinksServer
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream

/**
 * Stand-in of the outside Q&A service (ApiQAService), on the links server of this machine. It
 * answers from the app's sample dictionary (raw resource base_db): a question cites the entries
 * that have an entity id and whose names occur in it, and the answer joins their definitions.
 * POST qa/questions (JSON {info, lang}, query rewarded) answers {"task_id"}; GET qa/questions/ID
 * answers {"state":"PENDING"} on the first poll, then {"state":"SUCCESS","result":JSON of
 * {answer, citations:[{entityId, text}]}}; POST qa/feedback answers the feedback with its id. A
 * request the sign-in does not authorize (SignInService.authorized) gets 401.
 */
object QaService {
    private class Entry(val name: String, val entityId: Int, val definition: String)
    private class Task(val question: String, var polls: Int = 0)

    private val tasks = ConcurrentHashMap<String, Task>()
    private var entries = emptyList<Entry>()

    /** The questions submitted (JSON bodies, with "rewarded" and "task_id" added) and the feedback received. */
    val questions = CopyOnWriteArrayList<JsonObject>()
    val feedback = CopyOnWriteArrayList<JsonObject>()

    /** For tests: a status (402, 429, 500...) that submitting a question answers instead; null: none. */
    @Volatile
    var submitStatus: Int? = null

    /** For tests: false keeps every question pending until it is set back to true. */
    @Volatile
    var answering = true

    /** Serves the Q&A paths on [server], answering from [app]'s sample dictionary; forgets earlier calls. */
    fun register(server: LinksServer, app: Context) = server.apply {
        tasks.clear(); questions.clear(); feedback.clear(); submitStatus = null; answering = true
        entries = readEntries(app)
        context("/qa/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/qa/")
            when {
                !SignInService.authorized(exchange) -> respond(exchange, 401, null)
                path == "questions" && exchange.requestMethod == "POST" -> submit(exchange)
                path.startsWith("questions/") -> poll(exchange, path.removePrefix("questions/"))
                path == "feedback" && exchange.requestMethod == "POST" -> {
                    val body = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
                    feedback += body
                    body.addProperty("feedbackId", feedback.size)
                    respond(exchange, 200, body.toString())
                }
                else -> respond(exchange, 404, null)
            }
        }
    }

    private fun submit(exchange: HttpExchange) {
        submitStatus?.let { return respond(exchange, it, null) }
        val body = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        body.addProperty("rewarded", exchange.requestURI.query?.contains("rewarded=true") == true)
        val taskId = UUID.randomUUID().toString()
        body.addProperty("task_id", taskId)
        questions += body
        tasks[taskId] = Task(body.get("info").asString)
        respond(exchange, 200, """{"task_id":"$taskId"}""")
    }

    private fun poll(exchange: HttpExchange, taskId: String) {
        val task = tasks[taskId] ?: return respond(exchange, 404, null)
        if (task.polls++ == 0 || !answering) return respond(exchange, 200, """{"state":"PENDING"}""")
        val question = task.question.lowercase()
        val cited = entries.filter { question.contains(it.name.lowercase()) }
        val answer = if (cited.isEmpty()) "The dictionary has no entry on this question."
        else cited.joinToString(" ") { "${it.name}: ${it.definition}" }
        val result = Gson().toJson(mapOf("answer" to answer,
            "citations" to cited.map { mapOf("entityId" to it.entityId, "text" to it.definition) }))
        respond(exchange, 200, Gson().toJson(mapOf("state" to "SUCCESS", "result" to result)))
    }

    /** The dictionary entries that have an entity id, from the zipped sample database. */
    private fun readEntries(app: Context): List<Entry> {
        val file = File.createTempFile("qa_dictionary", ".db").apply { deleteOnExit() }
        ZipInputStream(app.resources.openRawResource(R.raw.base_db)).use { zip ->
            zip.nextEntry
            file.outputStream().use { zip.copyTo(it) }
        }
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT name, entityId, definition FROM dictionary WHERE entityId IS NOT NULL", null).use { c ->
                generateSequence { if (c.moveToNext()) Entry(c.getString(0), c.getInt(1), c.getString(2)) else null }.toList()
            }
        }
    }

    private fun respond(exchange: HttpExchange, code: Int, json: String?) {
        val body = json?.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
}
