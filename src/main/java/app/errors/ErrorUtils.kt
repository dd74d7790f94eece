package app.errors

object ErrorUtils {
    /** A short message for [e]: its own message, or its class name. */
    fun toMessage(e: Throwable): String = e.message ?: e.javaClass.simpleName
}
