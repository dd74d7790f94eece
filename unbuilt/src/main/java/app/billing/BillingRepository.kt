/*
 * Keeps purchase data in a shared Room database and drives a billing client through lifecycle
 * events. The database is exposed as three LiveData views. Each view re-runs a
 * BillingQueryCallable whenever its table changes. On ON_START, startBilling builds a new client,
 * stores it in billingClient and calls startConnection. The client then calls back into c, which
 * on code 0 asks for details of skus and runs queryPurchases. Detail results arrive in d, which
 * writes them to the database. Every method that reads billingClient with !! needs startBilling to
 * have run first. messages and loading carry status text and a loading flag to observers.
 */
package app.billing

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import welnolin.BillingQueryCallable
import callbacks.TimeoutCallback
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.internal.play_billing.zzco
import com.google.common.collect.ImmutableList
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.billingrepo.localbilling.LocalWelnoLin
import io.sentry.hints.i_2
import tasks.BillingTask
import logging.DebugLog
import util.MainThreadPoster
import v.q_2
import v.v_2

/**
 * Implements v.g and v.c_2, so the same object is passed as `this` to the client builder and to f;
 * c and d are the callbacks it receives.
 */
class BillingRepository constructor(val application: MyApplication) :
    LifecycleObserver, v.g, v.c_2 {

    /**
     * The same database object as LocalWelnoLin.INSTANCE, so every BillingRepository shares it.
     */
    val database: LocalWelnoLin
    val augmentedSkuDetails: LiveData<*>
    val premiumInfo: LiveData<*>
    val purchases: LiveData<*>
    var billingClient: v.b? = null
    /**
     * Product ids sent in the details request built in c; copied into a mutable ArrayList.
     */
    val skus = ArrayList(ImmutableList.of("com.ads.disable", "sale1"))
    var retryDelayMillis = 1000
    /**
     * An empty string is posted after a code-0 result in c; failures post the result's b text
     * instead.
     */
    val messages = MutableLiveData<String?>()
    /**
     * Only ever posted as false here, from the non-zero branches of c.
     */
    val loading = MutableLiveData<Boolean>()

    init {
        // Lazily create the shared purchase database
        var db = LocalWelnoLin.INSTANCE
        if (db == null) {
            // INSTANCE is read again inside the lock, so two threads that both saw null do not
            // each build a database.
            synchronized(LocalWelnoLin.Companion) {
                db = LocalWelnoLin.INSTANCE
                if (db == null) {
                    val applicationContext = application.applicationContext
                    // When the schema version changes without a migration, Room drops and
                    // recreates the tables, losing stored rows instead of failing to open.
                    db = Room.databaseBuilder(applicationContext, LocalWelnoLin::class.java, "purchase_db")
                        .fallbackToDestructiveMigration()
                        .build()
                    LocalWelnoLin.INSTANCE = db
                }
            }
        }
        // db is non-null here, because it was either already in INSTANCE or built above.
        database = db!!

        val skuDetailsDao = database.skuDetailsDao()
        // The query takes no arguments; BillingQueryCallable releases it back to Room in finalize.
        val skuQuery = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp'", 0)
        // With inTransaction false, Room re-runs the callable whenever AugmentedSkuDetails is
        // invalidated while the LiveData is observed; queryType 0 maps the rows into a list.
        augmentedSkuDetails = skuDetailsDao.database.invalidationTracker
            .createLiveData(arrayOf("AugmentedSkuDetails"), false, BillingQueryCallable(skuDetailsDao, skuQuery, 0))

        val premiumInfoDao = database.premiumInfoDao()
        val premiumQuery = RoomSQLiteQuery.acquire("SELECT * FROM premium_info LIMIT 1", 0)
        // queryType 1 yields one PremiumInfo, or null when premium_info is empty.
        premiumInfo = premiumInfoDao.__db.invalidationTracker
            .createLiveData(arrayOf("premium_info"), false, BillingQueryCallable(premiumInfoDao, premiumQuery, 1))

        val purchaseDao = database.purchaseDao()
        val purchaseQuery = RoomSQLiteQuery.acquire("SELECT * FROM purchase_table", 0)
        // queryType 2 rebuilds each stored row into a PurchaseRecord.
        purchases = purchaseDao.__db.invalidationTracker
            .createLiveData(arrayOf("purchase_table"), false, BillingQueryCallable(purchaseDao, purchaseQuery, 2))
    }

    /**
     * f(this) is skipped when c() returns true; this is also re-entered from d on code -1.
     */
    fun startConnection() {
        DebugLog.log { "BillingRepository.startConnection" }
        if (!billingClient!!.c()) {
            val hers = this
            billingClient!!.f(hers)
        }
    }

    /**
     * Codes 3 and any other non-zero code both end loading and post b; they differ only in the
     * logged text.
     */
    override fun c(billingResult: v.d) {
        when (billingResult.a) {
            0 -> {
                DebugLog.log { "BillingRepository.onPurchasesUpdated.ok" }
                val builder = v.h_2.e()
                builder.o(skus)
                builder.p()
                val skuDetailsParams = builder.d()

                DebugLog.log { "BillingRepository.onPurchasesUpdated.querySkuDetails" }
                billingClient!!.e(skuDetailsParams, CallbackDispatcher(this, 0))
                // Called right after the details request, without waiting for d.
                queryPurchases()
                messages.postValue("")
            }
            3 -> {
                loading.postValue(false)
                messages.postValue(billingResult.b)
                DebugLog.log { "BillingRepository.onPurchasesUpdated.BIllingUnavailable ${billingResult.b}" }
            }
            else -> {
                DebugLog.log { "BillingRepository.onPurchasesUpdated.error ${billingResult.a} ${billingResult.b}" }
                loading.postValue(false)
                messages.postValue(billingResult.b)
            }
        }
    }

    /**
     * Code 0 stores the list, 7 re-reads purchases, -1 calls startConnection again, and other
     * codes are only logged.
     */
    override fun d(billingResult: v.d, list: List<*>?) {
        when (billingResult.a) {
            0 -> {
                if (list != null) {
                    // Entries that are equal collapse into one, so a list [A, A, B] stores two
                    // items.
                    val purchaseSet = HashSet(list)
                    MainThreadPoster.executor()
                        .execute { database.skuDetailsDao().insertOrUpdate(purchaseSet) }
                } else {
                    DebugLog.logTagged("BillingRepository") { "onSkuDetailsResponse: list is null" }
                }
            }
            7 -> {
                DebugLog.log { "BillingRepository.onSkuDetailsResponse.purchasealreadyowned" }
                queryPurchases()
            }
            -1 -> {
                startConnection()
            }
            else -> {
                DebugLog.log { "BillingRepository.onSkuDetailsResponse.error ${billingResult.a} ${billingResult.b}" }
            }
        }
    }

    /**
     * Every failure path calls client.v with a code and hands the listener the same value
     * zzco.zzl(). The success path leaves the response to the BillingTask scheduled through v.b.g.
     */
    fun queryPurchases() {
        DebugLog.log { "BillingRepository.queryPurchases" }
        val client = billingClient
        val listener = PurchasesResponseListener(this, 0)
        // When c() returns false, v is called with 2, 9 and v_2.m, and nothing is scheduled.
        if (!client!!.c()) {
            client.v(2, 9, v_2.m)
            listener.onPurchasesResponse(zzco.zzl())
        } else if (TextUtils.isEmpty("inapp")) {
            zze.zzl("BillingClient", "Please provide a valid product type.")
            client.v(50, 9, v_2.h)
            listener.onPurchasesResponse(zzco.zzl())
        } else if (v.b.g(
                BillingTask(client, listener, 5),
                30000L,
                TimeoutCallback(client, 23, listener, false),
                client.t(),
                client.j()
            ) == null
        ) {
            // A null result from g reports code 25 and falls back to zzco.zzl().
            client.v(25, 9, client.h())
            listener.onPurchasesResponse(zzco.zzl())
        }
    }

    /**
     * Runs on every ON_START and replaces billingClient with a newly built client.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startBilling() {
        DebugLog.log { "BillingRepository.startBilling" }
        DebugLog.log { "BillingRepository.startBilling.init" }
        val applicationContext = application.applicationContext
        val builder = v.a_2(applicationContext)
        builder.a = i_2(13)
        builder.c = this
        if (applicationContext == null) {
            // Throws when the application has no context.
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        if (builder.c == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }
        if (builder.a == null) {
            throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
        }
        val client: v.b
        if (builder.c != null) {
            val pendingPurchases = builder.a
            val listener = builder.c
            // builder.a() picks q_2 or v.b; both get the same pending-purchases object and
            // context, plus the listener when one is set.
            client = if (builder.a()) {
                q_2(pendingPurchases, applicationContext, listener)
            } else {
                v.b(pendingPurchases, applicationContext, listener)
            }
        } else {
            val pendingPurchases = builder.a
            client = if (builder.a()) {
                q_2(pendingPurchases, applicationContext)
            } else {
                v.b(pendingPurchases, applicationContext)
            }
        }
        // Must be stored before startConnection, which reads billingClient with !!.
        billingClient = client
        startConnection()
    }

    /**
     * Calls b() only when c() returns true.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopBilling() {
        DebugLog.log { "BillingRepository.stopBilling" }
        if (billingClient!!.c()) {
            DebugLog.log { "BillingRepository.stopBilling.stop" }
            billingClient!!.b()
            DebugLog.log { "BillingRepository.stopBilling.stop.ok" }
        }
    }

    companion object {

        /**
         * Volatile so a thread in getInstance sees an instance that another thread assigned inside
         * the lock.
         */
        @Volatile
        @JvmField
        var instance: BillingRepository? = null

        @JvmStatic
        fun getInstance(): BillingRepository {
            if (instance == null) {
                synchronized(BillingRepository::class.java) {
                    if (instance == null) {
                        // Built with the application object returned by AppAccess.app().
                        instance = BillingRepository(com.appodeal.ads.utils.reflection.AppAccess.app())
                    }
                }
            }
            return instance!!
        }
    }

}
