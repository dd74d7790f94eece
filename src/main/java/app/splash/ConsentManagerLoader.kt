/*
 * Returns the ConsentManager instance for the given FirstPrepare; ConsentInitializer calls this on
 * the IO dispatcher.
 */
package app.splash

import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare

class ConsentManagerLoader(val prepare : FirstPrepare) {

   fun load() : ConsentManager {
        return ConsentManager.getInstance(prepare)
    }
}
