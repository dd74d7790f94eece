package app.itemslist

import browser.ActivityContext
import callbacks.ActionCallback
import kotlin.jvm.internal.Ref

/**
 * Listener of a link opened from the list; flag is shared with the caller.
 */
class LinkResultListener(
    val flag: Ref.BooleanRef,
    val activity: MainActivity,
    val opener: ActivityContext
) : ActionCallback()
