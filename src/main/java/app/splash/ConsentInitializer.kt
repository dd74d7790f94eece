/*
 * Loads the consent manager on the IO dispatcher, starts consent with a weak reference to the
 * FirstPrepare activity, and then launches language loading on IO in the activity's lifecycle
 * scope.
 */
package app.splash

import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConsentInitializer(val prepare : FirstPrepare) {

   suspend fun run(){
       val consentManager = withContext(Dispatchers.IO) {
           ConsentManagerLoader(prepare).load()
       }
       // A weak reference does not keep the activity from being garbage collected while the
       // consent manager holds it.
       val reference = WeakReference(prepare)
       consentManager.initConsent(reference)
       // launch returns at once, so run does not wait for the language load, and the job is
       // cancelled with the activity's lifecycle.
       prepare.lifecycleScope.launch(Dispatchers.IO) {
           LanguageLoader(prepare).load()
       }
    }

}
