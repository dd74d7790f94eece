package com.vungle.ads.internal.presenter

import android.app.Activity
import android.content.DialogInterface

/**
 * The app's "close app" dialog button (not an ad SDK class, whatever its package says): closes
 * the activity's task.
 */
class CloseAppClickListener(val activity: Activity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finishAffinity()
    }
}
