package app.splash

import androidx.lifecycle.ProcessLifecycleOwner
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.billingrepo.BillingRepository

/**
 * Adds the billing repository as a process lifecycle observer and answers whether premium is on.
 */
class AdsLifecycleSetup {
    /**
     * The observer is added to the process-wide lifecycle, not to this activity's lifecycle.
     */
    suspend fun run(): Boolean {
        val processLifecycleOwner = ProcessLifecycleOwner.get().lifecycle
        processLifecycleOwner.addObserver(BillingRepository.getInstance())
        return AppAccess.app().b().a()
    }
}
