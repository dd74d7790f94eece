package app.errors

/** Error texts for the user and the log. */
object ErrorUtils {
    @JvmStatic
    fun describe(e: Throwable): String = e.localizedMessage ?: e.javaClass.simpleName

    @JvmStatic
    fun getMessage(e: Throwable): String = describe(e)

    @JvmStatic
    fun toMessage(e: Throwable): String = describe(e)
}
