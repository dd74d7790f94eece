package com.appodeal.ads

import androidx.lifecycle.lifecycleScope
import app.splash.ConsentInitializer
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import kotlinx.coroutines.launch

/**
 * The app's handler of FirstPrepare's merged start state (not an ad SDK class, whatever its
 * package says): once billing and prepare states have both arrived, the start goes on with
 * consent and the language step.
 */
class StartStateHandler(val target: Any, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val prepare = target as FirstPrepare
        prepare.lifecycleScope.launch { ConsentInitializer(prepare).run() }
    }
}
