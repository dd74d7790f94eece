package com.sylerel.medical.app.ui.features.common.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The sign-in service: a full authentication, and a new access token for a refresh token. */
interface AuthApiService {
    @POST("auth/authenticate")
    suspend fun authenticate(@Body authData: AuthData): Response<AuthResponse>

    @FormUrlEncoded
    @POST("auth/refresh")
    suspend fun refreshToken(@Field("refresh_token") refreshToken: String): Response<TokenResponse>
}

/** Who asks: the app's package, its version and its API key. */
data class AuthData(val packageName: String, val versionCode: Int, val apiKey: String)

/** The authentication reply: the tokens' JSON, encrypted (base64 of IV, GCM tag, ciphertext). */
data class AuthResponse(val encryptedResponse: String?)

/** The tokens; a refresh reply carries the access token alone. */
data class TokenResponse(val accessToken: String?, val refreshToken: String?)
