/*
 * Drives the purchase screen, deep-link routing into it and BillingRepository, with Play Billing
 * present but no store answering. Before each test the repository and local store singletons are
 * cleared by reflection. A test opens PremiumBayActivity from the intent another activity started
 * and calls settle to let queued billing and main-thread work finish. Assertions read the screen's
 * texts, the repository's skus, purchases and premiumState, the ads-disabled preference and the
 * values BillingViewModel emits.
 */
package billing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.billingrepo.BillingRepository
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingStore
import com.sylerel.medical.app.ui.deeplinks.DeepLinkActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.ui.splashscreen.BillingViewModel
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import com.sylerel.medical.app.utils.AppExecutors
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

/** The purchase screen and the billing repository behind it, on Play Billing with no store. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The repository and its store are process singletons; each test starts with fresh ones. */
    @Before
    fun freshRepository() {
        for (type in listOf(BillingRepository::class.java, LocalBillingStore::class.java)) {
            // Sets each private static instance field to null so nothing built in an earlier test
            // is reused.
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    /** Lets the billing executor and then the main looper finish what they were handed. */
    private fun settle() = repeat(3) {
        // Waits up to five seconds for an empty task on the billing executor and then idles the
        // main looper. Three rounds cover work that passes between the two more than once.
        AppExecutors.executor().submit {}.get(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openFrom(host: Activity): PremiumBayActivity {
        // Takes the intent the host started, fails unless it targets PremiumBayActivity, and
        // builds the screen from it.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PremiumBayActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PremiumBayActivity::class.java, intent).setup().get()
    }

    private fun PremiumBayActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun menuEntryShowsBothProductsAndPurchaseButton() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The source is passed as a string resource id, and the screen's from field holds the
        // resolved text.
        PremiumBayActivity.start(R.string.BuyEventStartFromMenu, host)
        val screen = openFrom(host)

        // The disable-ads product comes before the sale, and the menu entry offers the disable-ads
        // product.
        assertEquals(listOf("com.ads.disable", "sale1"), BillingRepository.getInstance().skus)
        assertEquals(app.getString(R.string.premium_option_disable_ads), screen.text(R.id.optionDisableAdsTitle))
        assertEquals(app.getString(R.string.premium_option_sale), screen.text(R.id.optionSaleTitle))
        assertEquals(app.getString(R.string.premium_buy), screen.text(R.id.buttonPurchase))
        assertEquals(app.getString(R.string.BuyEventStartFromMenu), screen.from)
        assertEquals("com.ads.disable", screen.offeredSku)
    }

    @Test
    fun saleDeepLinkOpensPurchaseScreenOfferingTheSale() {
        // The segment after sale names the offered sku, and the router finishes itself after
        // starting the screen.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/sale/sale1"))
        val router = Robolectric.buildActivity(DeepLinkActivity::class.java, link).setup().get()
        val screen = openFrom(router)

        assertEquals("from_deep_link", screen.from)
        assertEquals("sale1", screen.offeredSku)
        assertTrue(router.isFinishing)
    }

    @Test
    fun unknownDeepLinkOpensTheStartScreen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/nothing/here"))
        val router = Robolectric.buildActivity(DeepLinkActivity::class.java, link).setup().get()

        // Any other path is routed to the splash.
        assertEquals(FirstPrepare::class.java.name, shadowOf(router).nextStartedActivity.component!!.className)
    }

    @Test
    fun purchaseWithoutStoreSaysUnavailableAndPremiumStaysOff() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PremiumBayActivity.start(R.string.BuyEventStartFromRewarded, host)
        val screen = openFrom(host)

        // What the process's ON_START does: connect to Play Billing, which no service answers here.
        BillingRepository.getInstance().startBilling()
        settle()
        // With no billing service the screen reports it unavailable. Pressing purchase then shows
        // gp_is_not_available, and ads stay enabled.
        assertEquals("Billing service unavailable on device.", screen.text(R.id.premiumMessage))

        screen.findViewById<TextView>(R.id.buttonPurchase).performClick()
        settle()
        assertEquals(app.getString(R.string.gp_is_not_available), screen.text(R.id.premiumMessage))
        assertFalse(PreferencesHelper.isAdsDisabled(app))
    }

    @Test
    fun reportedPurchaseWithoutKeyIsRefusedAndPremiumStaysOff() {
        val repository = BillingRepository.getInstance()
        // Purchase state 0, already acknowledged, sent with a signature string to the repository's
        // update callback.
        val json = """{"productId":"com.ads.disable","purchaseState":0,"purchaseToken":"token","acknowledged":true}"""
        val ok = BillingResult.newBuilder().setResponseCode(0).build()

        repository.onPurchasesUpdated(ok, listOf(Purchase(json, "c2lnbmF0dXJl")))
        settle()

        // The purchase reached the app's signature check, which has no key to check it against.
        val refusals = ShadowLog.getLogsForTag("IABUtil/Security").map { it.msg }
        assertEquals(listOf("Purchase verification failed: missing data."), refusals)
        assertFalse(PreferencesHelper.isAdsDisabled(app))
        // premiumState stays null and the purchases list stays empty.
        assertNull(repository.premiumState.value)
        assertEquals(emptyList<Any>(), repository.purchases.value)
    }

    private fun emissions(): List<Boolean?> {
        val values = ArrayList<Boolean?>()
        // Observes a new view model and collects what arrives after a single idle of the main
        // looper.
        BillingViewModel(app).billingState.observeForever { values += it }
        shadowOf(Looper.getMainLooper()).idle()
        return values
    }

    @Test
    fun billingStateEmitsOnceUnpaid() {
        // A single emission, false, when the ads-disabled flag is not set.
        assertEquals(listOf(false), emissions())
    }

    @Test
    fun billingStateEmitsPremiumWhenTheFlagIsSet() {
        // Setting the flag before the view model is created makes true its only emission.
        PreferencesHelper.setAdsDisabled(app, true)
        assertEquals(listOf(true), emissions())
    }
}
