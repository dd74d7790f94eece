package app.auth

/** Where the sign-in service is: the base URL its Retrofit service is built with. */
interface AuthServiceProvider {
    val baseUrl: String
}
