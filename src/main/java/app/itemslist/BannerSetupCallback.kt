/*
 * Holds a shared mutable boolean flag, the activity and its scope for an ActionCallback.
 */
package app.itemslist

import callbacks.ActionCallback
import browser.ActivityContext
import kotlin.jvm.internal.Ref

class BannerSetupCallback(
    val flag: Ref.BooleanRef,
    val activity: MainActivity,
    val scope: ActivityContext
) : ActionCallback()
