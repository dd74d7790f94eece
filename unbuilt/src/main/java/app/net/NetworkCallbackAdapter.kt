/*
 * Forwards network changes to an owner through the static c_2.a call, passing NetworkState.Enabled
 * when a network becomes available and NetworkState.Disabled when it is lost. Each when has only
 * an else branch, so owner must be a c_2 whatever kind is given.
 */
package app.net

import android.net.ConnectivityManager
import android.net.Network
import com.appodeal.ads.network.NetworkState
import com.appodeal.ads.network.state.c_2
import kotlinx.coroutines.flow.update
import logging.DebugLog

// Adapter for ConnectivityManager.NetworkCallback:
// kind 0 = ConnectivityMonitor (owner: ConnectivityMonitor)
// any other kind = Appodeal network state tracker (owner: com.appodeal.ads.network.state.c_2)
class NetworkCallbackAdapter(val owner: Any, val kind: Int) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        when (kind) {
            else -> {
                super.onAvailable(network)
                c_2.a(owner as c_2, network, NetworkState.Enabled)
            }
        }
    }

    override fun onLost(network: Network) {
        when (kind) {
            else -> {
                super.onLost(network)
                c_2.a(owner as c_2, network, NetworkState.Disabled)
            }
        }
    }
}
