/*
 * Keeps a bearer access token for an authentication service and stores the access and refresh
 * tokens in encrypted shared preferences, which a background coroutine opens when the object is
 * built. getAuthorization waits for that load and returns the cached token unless a refresh is
 * forced. Otherwise it runs refreshSession, which exchanges the stored refresh token or falls back
 * to fetchToken for a full login. fetchToken decrypts an AES-GCM response with a key read from a
 * dictionary database query and saves both tokens through saveTokens. Most failures come back as
 * message strings that getAuthorization turns into AuthenticationException, while malformed
 * responses throw directly.
 */
package auth

import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import androidx.security.crypto.MasterKeys
import app.fulltext.DictionaryDatabase
import app.fulltext.DispatchLambda
import app.fulltext.ErrorMessageSupplier
import app.auth.AuthServiceProvider
import logging.DebugLog
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.common.network.AuthApiService
import com.sylerel.medical.app.ui.features.common.network.AuthData
import com.sylerel.medical.app.ui.features.common.network.TokenResponse
import com.soft24hours.dictionaries.dictionary6.R
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * An empty baseUrl makes getAuthorization throw before any cached token or network call is used.
 */
class TokenManager(override val baseUrl: String, val ioDispatcher: CoroutineDispatcher) : AuthServiceProvider {

    /**
     * Assigned only inside the loading coroutine, so reading it before that job finishes throws
     * UninitializedPropertyAccessException; the public entry point joins the job first.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * In-memory copy of the stored access token, kept in step with storage by saveTokens.
     */
    private var accessToken: String? = null
    /**
     * Built on first access to value, and each call site casts the result to AuthApiService.
     */
    private val apiService = lazy(DispatchLambda(this, 6))

    // Preferences load asynchronously; token calls wait for them.
    private val loading = CoroutineScope(ioDispatcher).launch {
            sharedPreferences =
                AppAccess
                    .context()
                    .let {
                        // Both branches open the same file name, auth_prefs, with AES256-SIV key
                        // encryption and AES256-GCM value encryption; only the master key API
                        // differs by SDK level.
                        withContext(ioDispatcher) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val masterKey =
                                    MasterKey.Builder(it)
                                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                        .build()
                                DebugLog.isLoggable(Log.DEBUG)

                                EncryptedSharedPreferences.create(
                                    it, "auth_prefs",
                                    masterKey,
                                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                                )

                            } else {
                                val spec = MasterKeys.AES256_GCM_SPEC
                                val masterKeyAlias: String = MasterKeys
                                    .getOrCreate(
                                        spec,
                                    )
                                DebugLog.isLoggable(Log.DEBUG)

                                EncryptedSharedPreferences
                                    .create(
                                        "auth_prefs",
                                        masterKeyAlias,
                                        it,
                                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,

                                    )
                            }
                        }
                    }
            // Restoring the token here lets getAuthorization answer without a network call after a
            // restart.
            accessToken = sharedPreferences.getString("access_token", null)
            sharedPreferences.getString("refresh_token", null)
        }

    private val serviceErrorMessage: String get() = AppAccess.string(R.string.auth_service_error)

    /**
     * The in-memory token changes at once, while apply() writes the preferences in the background.
     */
    private fun saveTokens(access: String?, refresh: String?) {
        accessToken = access
        sharedPreferences
            .edit()
            .putString("access_token", access)
            .putString("refresh_token", refresh)
            .apply()
    }

    /**
     * Returns null on success and an error message when the server refuses for reasons other than
     * 401 or 403; throws if a successful response lacks an access token.
     */
    private suspend fun refreshSession(): String? {
        val currentRefreshToken = sharedPreferences.getString("refresh_token", null)

        // Without a stored refresh token there is nothing to exchange, so a full authentication
        // runs instead.
        if (currentRefreshToken == null) {
            return withContext(ioDispatcher) {
                fetchToken()
            }
        }

        val apiResponse = (apiService.value as AuthApiService).refreshToken(currentRefreshToken)

        if (apiResponse.isSuccessful) {
            val newParams = apiResponse.body()
            val newAccessToken = newParams?.accessToken

            if (newParams == null || newAccessToken == null) {
                throw Exception("$serviceErrorMessage a3")
            }
            // The refresh response supplies only a new access token here, so the existing refresh
            // token is stored again.
            saveTokens(newAccessToken, currentRefreshToken)
            return null
        } else {
            // A rejected refresh token triggers a full login: 403 leads to fetchToken, while 500
            // returns the message ending in a4: 500.
            if (apiResponse.code() == 401 ||
                apiResponse.code() == 403
            ) {
                return withContext(ioDispatcher) {
                    fetchToken()
                }
            } else {
                return "$serviceErrorMessage a4: ${apiResponse.code()}"
            }
        }
    }

    /**
     * Returns the Authorization header value; with a cached token abc and forceRefresh false the
     * result is Bearer abc.
     */
    suspend fun getAuthorization(forceRefresh: Boolean): String {
        // Guarantees sharedPreferences is initialized and accessToken restored before either is
        // read.
        loading.join()
        if (baseUrl.isEmpty()) {
            val message = AppAccess
                .string(R.string.search_by_image_v2_service_unavailable_message)
            throw AuthenticationException(message)

        }
        if (accessToken != null && !forceRefresh) {
            return "Bearer $accessToken"
        }
        DebugLog.isLoggable(Log.DEBUG)
        val error = withContext(ioDispatcher) {
            refreshSession()
        }
        if (error != null) {
            throw AuthenticationException(error, 0)
        }
        // accessToken now holds the value that saveTokens wrote during refreshSession.
        return "Bearer $accessToken"

    }

    /**
     * Requires a length that is a multiple of four, only Base64 characters with at most two
     * trailing padding signs, and a successful decode; QUJD passes, while QUJ fails on length.
     */
    private fun isBase64(str: String): Boolean {
        return try {
            val base64Regex = "^[A-Za-z0-9+/]*={0,2}$".toRegex()
            if (str.length % 4 != 0) return false
            if (!base64Regex.matches(str)) return false
            android.util.Base64.decode(
                str,
                android.util.Base64.DEFAULT,
            )
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /**
     * Returns null after saving new tokens, or an error message when the request fails or the key
     * or payload is missing; decryption and JSON errors propagate as exceptions.
     */
    private suspend fun fetchToken(): String? {
        DebugLog.isLoggable(Log.DEBUG)
        val apiKey = StaticData.getApiKey()
        val authData = AuthData(
            "com.example.app",
            16003031,
            apiKey,
        )
        DebugLog.isLoggable(Log.DEBUG)
        val apiResponse = (apiService.value as AuthApiService).authenticate(authData)
        DebugLog.isLoggable(Log.DEBUG)
        if (apiResponse.isSuccessful.not()) {
            // Includes the HTTP status and the error body text so the message shows why the server
            // refused.
            return "$serviceErrorMessage ${apiResponse.code()} (f1): ${apiResponse.errorBody()?.string()}"
        }
        val application = AppAccess.app()
        val manager = application.manager
        val soundEx1 = manager.soundEx1
        val soundexPart = manager.soundexPart
        // The decryption key comes from the database's soundex_2 function
        val key: ByteArray? =
            if (isBase64(soundEx1) && isBase64(soundexPart)) {
                val database = application.databaseHolder.getOrCreate() as DictionaryDatabase
                try {
                    // A null database handle or an empty result also leaves the key null.
                    database.db
                        ?.rawQuery("SELECT soundex_2(?, ?)", arrayOf(soundEx1, soundexPart))
                        ?.use { cursor ->
                            if (cursor.moveToFirst()) cursor.getBlob(0) else null
                        }
                } catch (e: Exception) {
                    // Query failures are logged and handled the same way as a missing key.
                    DebugLog.logError("RefContentDBHelper", e, ErrorMessageSupplier.GET_SOUNDEX)
                    null
                }
            } else {
                null
            }
        DebugLog.isLoggable(Log.DEBUG)
        if (key == null) {
            return "$serviceErrorMessage a1"
        }
        val encryptedResponse = apiResponse.body()?.encryptedResponse
        DebugLog.isLoggable(Log.DEBUG)
        if (encryptedResponse == null) {
            return "$serviceErrorMessage a2"
        }
        val decoded = android.util.Base64.decode(
            encryptedResponse, android.util.Base64.DEFAULT,
        )
        // Layout: 16-byte IV, 16-byte GCM tag, then the ciphertext
        val iv = decoded.copyOfRange(0, 16)


        // Payloads shorter than 32 bytes make copyOfRange throw IndexOutOfBoundsException.
        val tag = decoded.copyOfRange(16, 32)

        val ciphertext = decoded.copyOfRange(32, decoded.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The 128-bit tag length matches the 16-byte tag taken from the payload.
        val spec = GCMParameterSpec(128, iv)
        val secretKey = SecretKeySpec(key, "AES")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
        // The JCE GCM cipher expects the tag after the ciphertext, so the two are rejoined; a
        // 100-byte ciphertext yields 116 bytes, with the tag at positions 100 to 115.
        val combined = ByteArray(ciphertext.size + tag.size)
        System.arraycopy(ciphertext, 0, combined, 0, ciphertext.size)
        System.arraycopy(tag, 0, combined, ciphertext.size, tag.size)
        // A wrong key or altered data makes doFinal throw AEADBadTagException, which is not caught
        // here.
        val decryptedBytes = cipher.doFinal(combined)
        val jsonString = decryptedBytes.toString(Charsets.UTF_8)
        // Both access_token and refresh_token must be present, or getString throws JSONException.
        val json = JSONObject(jsonString)
        val tokenResponse = TokenResponse(
            json.getString("access_token"),
            json.getString("refresh_token"),
        )
        saveTokens(tokenResponse.accessToken, tokenResponse.refreshToken)
        DebugLog.isLoggable(Log.DEBUG)
        return null
    }
}
