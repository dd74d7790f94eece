/*
 * Builds a ConnectivityMonitor on the application instance, with INSTANCE as a shared factory.
 */
package app.analytics.params

import app.net.ConnectivityMonitor
import com.sylerel.medical.app.application.MyApplication

/** Creates the connectivity monitor for MyApplication.helper. */
class ConnectivityFactory : () -> ConnectivityMonitor {
    /**
     * The !! throws unless MyApplication.instance is already set.
     */
    override fun invoke(): ConnectivityMonitor = ConnectivityMonitor(MyApplication.instance!!)

    companion object {
        @JvmField
        val INSTANCE = ConnectivityFactory()
    }
}
