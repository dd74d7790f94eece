package app.net

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import kotlinx.coroutines.flow.update
import logging.DebugLog

// Adapter for ConnectivityManager.NetworkCallback:
// kind 0 = ConnectivityMonitor (owner: ConnectivityMonitor)
// other kinds (an ad SDK's network state tracker) stay out of the build, in unbuilt/
class NetworkCallbackAdapter(val owner: Any, val kind: Int) : ConnectivityManager.NetworkCallback() {
    /**
     * Kind 0 publishes true to the monitor's flow. Other kinds pass this network with
     * NetworkState.Enabled to c_2.a. The owner cast throws ClassCastException if kind and owner
     * type do not match.
     */
    override fun onAvailable(network: Network) {
        when (kind) {
            0 -> {
                super.onAvailable(network)
                DebugLog.isLoggable(Log.DEBUG)
                (owner as ConnectivityMonitor)._connectedState.update { true }
            }
        }
    }

    /**
     * Mirror of onAvailable: kind 0 publishes false, and other kinds pass NetworkState.Disabled.
     */
    override fun onLost(network: Network) {
        when (kind) {
            0 -> {
                super.onLost(network)
                DebugLog.isLoggable(Log.DEBUG)
                (owner as ConnectivityMonitor)._connectedState.update { false }
            }
        }
    }
}
