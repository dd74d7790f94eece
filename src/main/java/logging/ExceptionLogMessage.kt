package logging

/** Log message of an exception that could not be reported: the text and the original error. */
class ExceptionLogMessage(private val error: Throwable, private val text: String, private val kind: Int) : () -> String {
    override fun invoke(): String = "$text: $error"
}
