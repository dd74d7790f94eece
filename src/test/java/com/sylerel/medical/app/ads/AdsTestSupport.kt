package com.sylerel.medical.app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import java.lang.ref.WeakReference
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until cond holds; ads work hops between the main and background threads. */
fun waitUntil(cond: () -> Boolean) {
    repeat(200) {
        idleMain()
        if (cond()) return
        Thread.sleep(10)
    }
    fail("condition not reached")
}

/** Each test starts with a fresh AdsManager: it is a process singleton. */
fun freshAdsManager(): AdsManager {
    AdsManager::class.java.getDeclaredField("s_AdsManager").apply { isAccessible = true }.set(null, null)
    return AdsManager.adsManagerInstance
}

fun startedActivity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

/** The app's real entry to the ads: consent, then AdsManager.launchInit; waits until it leaves Init. */
fun initAds(activity: AppCompatActivity): AdsManager {
    val manager = freshAdsManager()
    ConsentManager.getInstance(activity).initConsent(WeakReference(activity))
    waitUntil { manager.stateAdsBanner.value != AdsManager.StateAdsBanner.Init }
    return manager
}

/** Stands for a verified purchase, which the billing repository records this way. */
fun buyPremium(context: Context) = PreferencesHelper.setAdsDisabled(context, true)

fun app(): MyApplication = MyApplication.application()

/** The device reaches the Internet (Robolectric's default network has no Internet capability). */
fun online(context: Context) {
    val cm = context.getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    app().helper.refreshConnectivity()
}
