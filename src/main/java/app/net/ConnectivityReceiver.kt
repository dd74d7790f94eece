/*
 * Routes each broadcast by kind. The connectivity branch only asks the owning monitor to recompute
 * its state. The status branch reads extras and updates the owning SplashActivity's views, shows
 * an error dialog or moves on. A kind paired with the wrong owner throws ClassCastException on the
 * first broadcast.
 */
package app.net

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import app.splash.SplashActivity
import com.soft24hours.dictionaries.dictionary6.R
import com.vungle.ads.internal.presenter.CloseAppClickListener
import logging.DebugLog

// BroadcastReceiver for connectivity / progress changes:
// kind 0 = ConnectivityMonitor  (owner: ConnectivityMonitor)
// any other kind = SplashActivity (process status)   (owner: SplashActivity)
class ConnectivityReceiver(val owner: Any, val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                // Connectivity changed: re-evaluate the current state.
                val monitor = owner as ConnectivityMonitor
                monitor.refreshConnectivity()
            }
            else -> {
                DebugLog.isLoggable(Log.DEBUG)
                // Every read below throws if the intent carries no extras. getInt gives 0 for a
                // missing key, so a broadcast without process_status matches no branch and changes
                // nothing.
                val processStatus = intent.extras!!.getInt("process_status")
                val progress = intent.extras!!.getInt("progress")
                val step = intent.extras!!.getString("step")
                val message = intent.extras!!.getString("message")
                val activity = owner as SplashActivity
                when (processStatus) {
                    1 -> {
                        // Processing — update the progress UI.
                        activity.progressView!!.visibility = View.VISIBLE
                        // progress comes straight from the extra and is 0 if absent; a missing
                        // step string leaves the message view showing empty text.
                        activity.progressView!!.progress = progress
                        activity.messageView!!.visibility = View.VISIBLE
                        activity.messageView!!.text = step
                    }
                    3 -> {
                        // Processing failed — show the error.
                        activity.dataReady = true
                        // Inside run, this is the activity, so it serves as the dialog context and
                        // resolves the close-app string. The dialog cannot be cancelled, which
                        // leaves the close button as its only action.
                        activity.run {
                            AlertDialog.Builder(this)
                                .setTitle("Error")
                                .setMessage(message)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.close_app), CloseAppClickListener(this, 1))
                                .create()
                                .show()
                        }
                    }
                    2 -> {
                        // Completed — mark the data ready and continue.
                        activity.dataReady = true
                        activity.navigateWhenReady()
                    }
                }
            }
        }
    }
}
