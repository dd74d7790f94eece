package com.sylerel.medical.app.billingrepo.localbilling

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * The billing repository's local records: product details, the premium row and the purchases of
 * the last batch. They live for the process only; the premium flag that outlasts it is
 * PreferencesHelper's. Each DAO publishes its rows as LiveData and may be called from any
 * thread.
 */
class LocalBillingStore private constructor() {
    private val skuDetailsDao = SkuDetailsDao()
    private val premiumStateDao = PremiumStateDao()
    private val purchaseDao = PurchaseDao()

    fun skuDetailsDao(): SkuDetailsDao = skuDetailsDao
    fun premiumStateDao(): PremiumStateDao = premiumStateDao
    fun purchaseDao(): PurchaseDao = purchaseDao

    companion object {
        @Volatile
        private var instance: LocalBillingStore? = null

        @JvmStatic
        fun getInstance(): LocalBillingStore =
            instance ?: synchronized(this) { instance ?: LocalBillingStore().also { instance = it } }
    }
}

/** Product details, one row per sku (type inapp). */
class SkuDetailsDao {
    private val rows = LinkedHashMap<String, SkuDetailsEntity>()
    private val liveData = MutableLiveData<List<SkuDetailsEntity>>(emptyList())

    fun getSkuDetailsLiveData(): LiveData<List<SkuDetailsEntity>> = liveData

    @Synchronized
    fun getById(sku: String): SkuDetailsEntity? = rows[sku]

    /** A new row can be purchased; an updated row keeps its canPurchase. */
    @Synchronized
    fun insertOrUpdate(details: SkuDetails) {
        val canPurchase = rows[details.sku]?.canPurchase ?: true
        rows[details.sku] = SkuDetailsEntity(
            details.sku, canPurchase, details.type, details.price, details.title,
            details.description, details.originalJson,
        )
        liveData.postValue(rows.values.toList())
    }

    /** Only a stored row changes; an sku without details is left out. */
    @Synchronized
    fun updateCanPurchase(sku: String, canPurchase: Boolean) {
        val row = rows[sku] ?: return
        rows[sku] = row.copy(canPurchase = canPurchase)
        liveData.postValue(rows.values.toList())
    }
}

/** The premium row, at most one. */
class PremiumStateDao {
    private val liveData = MutableLiveData<PremiumState?>(null)

    fun getPremiumState(): LiveData<PremiumState?> = liveData

    fun insert(state: PremiumState) = liveData.postValue(state)

    fun delete() = liveData.postValue(null)
}

/** The purchases of the last processed batch. */
class PurchaseDao {
    private val rows = ArrayList<PurchaseEntity>()
    private val liveData = MutableLiveData<List<PurchaseEntity>>(emptyList())

    fun getPurchases(): LiveData<List<PurchaseEntity>> = liveData

    @Synchronized
    fun insert(purchases: List<Purchase>) {
        purchases.mapTo(rows) { PurchaseEntity(it) }
        liveData.postValue(rows.toList())
    }

    @Synchronized
    fun deleteAll() {
        rows.clear()
        liveData.postValue(emptyList())
    }
}
