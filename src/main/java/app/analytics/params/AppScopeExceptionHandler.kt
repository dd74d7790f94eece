package app.analytics.params

import kotlinx.coroutines.CoroutineExceptionHandler
import logging.DebugLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** Logs what the application scope's coroutines throw, so one failure does not end the app. */
class AppScopeExceptionHandler(key: CoroutineContext.Key<CoroutineExceptionHandler>) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        DebugLog.logError("MyApplication", exception) { "Uncaught in application scope" }
    }
}
