package app.splash

import androidx.lifecycle.ProcessLifecycleOwner
import app.billing.BillingRepository
import com.appodeal.ads.utils.reflection.a_2

/**
 * Adds the billing repository as a process lifecycle observer.
 */
class AdsLifecycleSetup {
    /**
     * The observer is added to the process-wide lifecycle, not to this activity's lifecycle.
     */
    suspend fun run(): Boolean {
        val processLifecycleOwner = ProcessLifecycleOwner.get().lifecycle
        processLifecycleOwner.addObserver(BillingRepository.geInstance())
        return a_2.d().b().a()
    }
}
