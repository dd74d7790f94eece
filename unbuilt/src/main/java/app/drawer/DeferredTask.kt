/*
 * Wraps one of two deferred calls in a Runnable so it can be posted to a Handler or executor. The
 * constructor used fixes kind and fills the same four fields, and run() casts them back to the
 * types that constructor took. Kind 0 invokes a three-argument listener with a view, an item and a
 * position; any other kind passes the four stored values to Uploader.i.
 */
package app.drawer

import android.view.View
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader

/**
 * [Runnable] that either passes a drawer item click on to its listener or
 * hands a transport context back to [Uploader], depending on [kind].
 */
class DeferredTask : Runnable {
    /**
     * Set only by the constructors, 1 for the Uploader form and 0 for the listener form; run()
     * treats any value other than 0 as the Uploader form.
     */
    @JvmField val kind: Int
    @JvmField val callee: Any
    @JvmField val firstArgument: Any?
    @JvmField val intArgument: Int
    @JvmField val lastArgument: Any

    constructor(uploader: Uploader, transportContext: TransportContext, intArgument: Int, callback: Runnable) {
        kind = 1
        callee = uploader
        firstArgument = transportContext
        this.intArgument = intArgument
        lastArgument = callback
    }

    constructor(listener: Function3<View?, K1.a_2, Int, Boolean>, view: View?, item: K1.a_2, position: Int) {
        kind = 0
        callee = listener
        firstArgument = view
        // The item is stored in lastArgument, not firstArgument, so run() must read it from there.
        lastArgument = item
        intArgument = position
    }

    override fun run() {
        when (kind) {
            0 -> {
                val listener = callee as Function3<View?, K1.a_2, Int, Boolean>
                // The listener's Boolean result is dropped because run() returns nothing.
                listener.invoke(firstArgument as View?, lastArgument as K1.a_2, intArgument)
            }
            else -> Uploader.i(callee as Uploader, firstArgument as TransportContext, intArgument, lastArgument as Runnable)
        }
    }
}
