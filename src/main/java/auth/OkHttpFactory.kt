package auth

import okhttp3.OkHttpClient

/** The HTTP client the app's service calls share. */
object OkHttpFactory {
    private val client by lazy { OkHttpClient() }

    @JvmStatic
    fun okHttpClient(): OkHttpClient = client
}
