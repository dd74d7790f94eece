package host.services

import android.content.Context
import com.google.gson.JsonParser
import com.soft24hours.dictionaries.dictionary6.R
import com.sun.net.httpserver.HttpExchange
import host.links.LinksServer
import io.requery.android.database.sqlite.SQLiteDatabase
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in of the outside sign-in service of the app's services (auth/TokenManager), on the links
 * server of this machine. POST auth/authenticate takes the app's JSON {packageName, versionCode,
 * apiKey}; with the app's services_api_key it answers {"encryptedResponse": base64 of IV[16], GCM
 * tag[16], ciphertext} of {"access_token", "refresh_token"}, AES/GCM under the key the app's
 * soundex_2 derives from the settings auth_service_soundex1/auth_service_soundexpart. POST
 * auth/refresh (form field refresh_token) answers {"accessToken"} for a refresh token it gave.
 * Anything else is 401. The other services of the stand-in server ask [authorized].
 */
object SignInService {
    private val accessTokens = ConcurrentHashMap.newKeySet<String>()
    private val refreshTokens = ConcurrentHashMap.newKeySet<String>()

    /** The paths of the sign-in requests served, in order (a test may clear it). */
    val requests = CopyOnWriteArrayList<String>()

    /** Serves the sign-in paths on [server], with the settings of [app]. */
    fun register(server: LinksServer, app: Context) = server.apply {
        val apiKey = app.getString(R.string.services_api_key)
        val key = SecretKeySpec(SQLiteDatabase.soundex2(app.getString(R.string.auth_service_soundex1),
            app.getString(R.string.auth_service_soundexpart)), "AES")
        context("/auth/authenticate") { exchange ->
            requests += "auth/authenticate"
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val given = runCatching { JsonParser.parseString(body).asJsonObject.get("apiKey").asString }.getOrNull()
            if (given != apiKey) return@context respond(exchange, 401, null)
            val access = newToken(accessTokens)
            val tokens = """{"access_token":"$access","refresh_token":"${newToken(refreshTokens)}"}"""
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val sealed = Cipher.getInstance("AES/GCM/NoPadding")
                .apply { init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv)) }
                .doFinal(tokens.toByteArray())
            // The cipher puts the tag last; the reply puts it before the ciphertext.
            val tag = sealed.copyOfRange(sealed.size - 16, sealed.size)
            val payload = iv + tag + sealed.copyOfRange(0, sealed.size - 16)
            respond(exchange, 200, """{"encryptedResponse":"${Base64.getEncoder().encodeToString(payload)}"}""")
        }
        context("/auth/refresh") { exchange ->
            requests += "auth/refresh"
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split('&')
                .map { it.split('=', limit = 2) }.associate { it[0] to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
            if (form["refresh_token"] !in refreshTokens) return@context respond(exchange, 401, null)
            respond(exchange, 200, """{"accessToken":"${newToken(accessTokens)}"}""")
        }
    }

    /** Whether the request's "Authorization: Bearer <token>" names a live access token. */
    fun authorized(exchange: HttpExchange): Boolean =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") in accessTokens

    /** Ends the access tokens given so far (refresh tokens stay good); [forgetRefresh] ends those too. */
    fun expireAccessTokens(forgetRefresh: Boolean = false) {
        accessTokens.clear()
        if (forgetRefresh) refreshTokens.clear()
    }

    private fun newToken(into: MutableSet<String>) = UUID.randomUUID().toString().also { into += it }

    private fun respond(exchange: HttpExchange, code: Int, json: String?) {
        val body = json?.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
}
