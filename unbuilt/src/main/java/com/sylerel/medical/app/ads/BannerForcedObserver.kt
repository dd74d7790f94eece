/*
 * Forwards forced pause and resume signals for one banner to the pause and resume handlers in
 * AdsManager. All state lives in Ref boxes, so changes made here are visible to any other holder
 * of the same boxes.
 */
package com.sylerel.medical.app.ads

import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import logging.DebugLog

/**
 * Подписчик на принудительную паузу/возобновление баннера.
 */
class BannerForcedObserver(
    private val isForcedPaused: Ref.BooleanRef,
    private val isLifecyclePaused: Ref.BooleanRef,
    private val banner: Ref.ObjectRef<AdsBannerBaseHelper?>,
    private val pauseFlag: Ref.ObjectRef<CompletableDeferred<Unit>?>
) : AdsManager.ForcedLifecycleObserver {

    override fun onPause() {
        // проверка уровня логирования DEBUG
        DebugLog.isLoggable(3)
        // The flag is set before the handler runs, so the handler sees this pause.
        isForcedPaused.element = true
        AdsManager.handlePause(
            isLifecyclePaused,
            isForcedPaused,
            banner,
            pauseFlag
        )
    }

    override fun onResume() {
        // проверка уровня логирования DEBUG
        DebugLog.isLoggable(3)
        // Cleared before the handler, so resume is judged with the forced pause already lifted.
        isForcedPaused.element = false
        AdsManager.handleResume(
            isLifecyclePaused,
            isForcedPaused,
            banner,
            pauseFlag
        )
    }
}
