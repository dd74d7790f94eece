/*
 * A no-argument callback that completes with true whichever deferred the shared reference holds
 * when invoked; an already completed deferred stays unchanged.
 */
package com.sylerel.medical.app.ads

import android.util.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import logging.DebugLog

/**
 * Колбэк кросс-промо: устанавливает флаг завершения.
 */
private class NextCrossPromoCallback(
    private val flagDeferred: Ref.ObjectRef<CompletableDeferred<Boolean>>
) : () -> Unit {
    override fun invoke() {
        // проверка уровня логирования DEBUG
        DebugLog.isLoggable(Log.DEBUG)
        flagDeferred.element.complete(true)
    }
}
