package common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import androidx.annotation.RequiresApi

/** Registers a receiver of the app's own broadcasts, not exported (API 33 and later). */
object ReceiverRegistrar {
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun register(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }
}
