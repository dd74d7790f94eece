/*
 * Publishes whether the active network offers internet access as a Boolean state flow. The value
 * is computed once at construction. Between ON_START and ON_STOP it is kept current by a
 * default-network callback on API 24 and up, or by a connectivity broadcast receiver below that.
 * onStart and onStop must come in pairs, since each removes what the other registered, and
 * removing a listener that was never registered throws.
 */
package app.net

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.flow.MutableStateFlow
import logging.DebugLog

class ConnectivityMonitor(val context: Context) : LifecycleObserver {
	
	/**
	 * A StateFlow to publish connectivity status.
	 */
	val _connectedState = MutableStateFlow(false)
	/**
	 * Exposes the very same mutable flow object as _connectedState, so collectors see every value
	 * written by refreshConnectivity or by the network callback adapter.
	 */
	val connectedState: MutableStateFlow<Boolean> = _connectedState
	
	/**
	 * Checks the current Internet availability.
	 */
	fun isConnected(): Boolean = _connectedState.value
	
	/**
	 * The init block runs before receiver and networkCallback below are initialized, so
	 * refreshConnectivity must not touch either of them.
	 */
	init {
		refreshConnectivity()
	}
	
	/**
	 * Re-evaluates current connectivity and updates [connectedState].
	 */
	fun refreshConnectivity() {
		DebugLog.isLoggable(Log.DEBUG)
		val connectivityManager =
			context.getSystemService(Context.CONNECTIVITY_SERVICE,) as ConnectivityManager
		// From API 23 the active network's capabilities are checked for internet access; with no
		// active network they come back null, and == true turns that into false. Registration in
		// onStart splits at API 24 instead.
		val isConnected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val capabilities =
				connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
			capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
		} else {
			@Suppress("DEPRECATION")
			connectivityManager.activeNetworkInfo?.isConnected == true
		}
		_connectedState.value = isConnected
		if (DebugLog.isLoggable(Log.DEBUG)) _connectedState.value.toString()
	}
	
	/**
	 * Legacy BroadcastReceiver for API < 24.
	 */
	val receiver = ConnectivityReceiver(this, 0)
	/**
	 * Use the modern NetworkCallback for Android 7.0 (API 24) and above.
	 */
	val networkCallback = NetworkCallbackAdapter(this, 0)
	
	/**
	 * Begins monitoring network state when the lifecycle is in the STARTED state.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	fun onStart() {
		DebugLog.isLoggable(Log.DEBUG)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			val connectivityManager =
				context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			connectivityManager.registerDefaultNetworkCallback(networkCallback)
		} else {
			val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
			@Suppress("DEPRECATION")
			context.registerReceiver(receiver, filter)
		}
	}
	
	/**
	 * Stops monitoring network state when the lifecycle is stopped.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	fun onStop() {
		DebugLog.isLoggable(Log.DEBUG)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			val connectivityManager =
				context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			connectivityManager.unregisterNetworkCallback(networkCallback)
		} else {
			@Suppress("DEPRECATION")
			context.unregisterReceiver(receiver)
		}
	}
}
