/*
 * Ties a banner to a lifecycle owner. Pause and resume set the lifecycle flag, then call the
 * shared handlers in AdsManager with both the lifecycle and the forced flags. Destroy releases the
 * banner.
 */
package com.sylerel.medical.app.ads

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import logging.DebugLog

/**
 * Lifecycle observer для баннера: onPause, onResume, onDestroy.
 */
class BannerLifecycleObserver(
    private val isLifecyclePaused: Ref.BooleanRef,
    private val isForcedPaused: Ref.BooleanRef,
    private val banner: Ref.ObjectRef<AdsBannerBaseHelper?>,
    private val pauseFlag: Ref.ObjectRef<CompletableDeferred<Unit>?>
) : DefaultLifecycleObserver {

    override fun onPause(owner: LifecycleOwner) {
        // проверка уровня логирования DEBUG
        DebugLog.isLoggable(3)
        // This box is the first constructor argument here but the second in BannerForcedObserver,
        // so sharing state needs the boxes passed in swapped positions.
        isLifecyclePaused.element = true
        AdsManager.handlePause(
            isLifecyclePaused,
            isForcedPaused,
            banner,
            pauseFlag
        )
    }

    override fun onResume(owner: LifecycleOwner) {
        // проверка уровня логирования DEBUG
        DebugLog.isLoggable(3)
        // Cleared before the handler, which still receives the forced flag as well.
        isLifecyclePaused.element = false
        AdsManager.handleResume(
            isLifecyclePaused,
            isForcedPaused,
            banner,
            pauseFlag
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // проверка уровня логирования DEBUG
        DebugLog.isLoggable(3)
        banner.element?.destroy()
        // Nulling the slot releases the destroyed banner from the shared box.
        banner.element = null
    }
}
