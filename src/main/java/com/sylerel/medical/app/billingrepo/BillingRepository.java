/*
 * Keeps the app's in-app purchase state in step with the Play billing service and a local store,
 * and turns a verified purchase into the ads-disabled premium flag. A single instance observes a
 * lifecycle: ON_START builds the billing client and connects, ON_STOP ends a ready connection, and
 * a lost connection is retried after a growing delay. Once connected, it loads product details
 * into the local store and reads current purchases. Those purchases, and any from the purchase
 * flow, go through processPurchases, which clears stored state, checks signatures, saves the
 * results and acknowledges or grants each purchased item. Results reach the UI through the
 * LiveData fields, and launchPurchaseFlow starts a purchase from the stored details.
 */
package com.sylerel.medical.app.billingrepo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.soft24hours.dictionaries.dictionary6.R;
import com.sylerel.medical.app.application.MyApplication;
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingStore;
import com.sylerel.medical.app.billingrepo.localbilling.PremiumState;
import com.sylerel.medical.app.billingrepo.localbilling.PurchaseEntity;
import com.sylerel.medical.app.billingrepo.localbilling.SkuDetailsEntity;
import com.sylerel.medical.app.utils.AppExecutors;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;
import com.sylerel.medical.app.utils.analytics.Analytics;
import com.sylerel.medical.app.events.PremiumPurchasedEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves as lifecycle observer and as both billing listeners, so the client built in
 * startBilling reports connection and purchase events back here.
 */
public class BillingRepository implements LifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener {
    public LiveData<List<PurchaseEntity>> purchases;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BillingRepository instance = null;
    private final Application application;
    /**
     * Product ids used three ways: to query details after setup, to test a purchase in
     * grantPremium, and to toggle each product's can-purchase flag.
     */
    public List<String> skus = new ArrayList<>(Arrays.asList(
            "com.ads.disable",
            "sale1"
    ));
    /**
     * Set to an empty message after a successful setup, and to a debug or exception message on
     * setup, acknowledge, unknown product or launch failures.
     */
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public LiveData<List<SkuDetailsEntity>> skuDetails;
    public LiveData<PremiumState> premiumState;
    /**
     * Posted true only in grantPremium; every other write posts false.
     */
    public MutableLiveData<Boolean> adsDisabled = new MutableLiveData<>();
    private final LocalBillingStore localStore;
    /**
     * Null until startBilling runs, so stopBilling, connectIfNeeded and the purchase paths need
     * ON_START to have happened first.
     */
    private BillingClient billingClient = null;
    /**
     * The delay doubles on every attempt (1000, 2000, 4000 ms and so on) up to MAX_RETRY_DELAY_MS.
     */
    private int retryDelayMs = 1000;
    /**
     * 15 * 60 * 1000 = 900,000 ms. Doubling from 1000 reaches 512,000, and the next step,
     * 1,024,000, is capped to 900,000.
     */
    private static final int MAX_RETRY_DELAY_MS = 15 * 60 * 1000;

    /**
     * The LiveData fields are bound once to DAO queries, so observers see later writes to the
     * local store without rebinding.
     */
    private BillingRepository(Application application) {
        this.application = application;
        this.localStore = LocalBillingStore.getInstance();
        this.skuDetails = localStore.skuDetailsDao().getSkuDetailsLiveData();
        this.premiumState = localStore.premiumStateDao().getPremiumState();
        this.purchases = localStore.purchaseDao().getPurchases();
    }

    public static BillingRepository getInstance() {
        if (instance == null) {
            synchronized (BillingRepository.class) {
                if (instance == null) {
                    instance = new BillingRepository(MyApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Whether premium (ads disabled) is on, as this repository last stored it. The splash reads it
     * once at start, through AdsLifecycleSetup.
     */
    public boolean a() {
        return PreferencesHelper.isAdsDisabled(application);
    }

    /**
     * Only a ready client is ended; a connection still being set up is left alone.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stopBilling() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Returns true when a connection attempt was started; the outcome arrives later in
     * onBillingSetupFinished, and no caller reads the returned value.
     */
    private Boolean connectIfNeeded() {
        if (!billingClient.isReady()) {
            this.billingClient.startConnection(this);
            return true;
        }
        return false;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        // Code 0 is OK and starts both queries; every other code, including 3, turns the ads flag
        // off and posts the debug message.
        switch (billingResult.getResponseCode()) {
            case 0: {
                List<String> skuList = this.skus;
                // The product list is copied into a new list before it goes into the params.
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(new ArrayList<>(skuList))
                        .setType("inapp")
                        .build();

                billingClient.querySkuDetailsAsync(skuDetailsParams,
                        this::onSkuDetailsResponse
                );
                // Runs right after the details query is issued, without waiting for it; the two
                // results are handled independently.
                queryPurchases();

                this.errorMessage.postValue("");
                break;
            }
            case 3: {
                adsDisabled.postValue(false);
                this.errorMessage.postValue(billingResult.getDebugMessage());
                break;
            }
            default: {
                adsDisabled.postValue(false);
                this.errorMessage.postValue(billingResult.getDebugMessage());
                break;
            }
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // retryConnection sleeps, so it is handed to the executor instead of blocking the
        // callback's thread.
        AppExecutors.executor().execute(BillingRepository.this::retryConnection);
    }

    // Reconnects after a delay that doubles on every attempt.
    private void retryConnection() {
        try {
            // An interrupted sleep is only printed; the delay still grows and a reconnect is still
            // attempted.
            TimeUnit.MILLISECONDS.sleep(this.retryDelayMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.retryDelayMs = Math.min(this.retryDelayMs * 2, MAX_RETRY_DELAY_MS);
        connectIfNeeded();
    }

    private void queryPurchases() {
        // Reads the in-app purchases the client already knows, synchronously, on the calling
        // thread.
        Purchase.PurchasesResult purchasesResult =
                billingClient.queryPurchases("inapp");

        final List<Purchase> all =
                purchasesResult.getPurchasesList();

        // The set drops duplicates; a null list leaves it empty, so processPurchases turns the ads
        // flag off.
        Set<Purchase> purchases = new HashSet<Purchase>();
        if (all != null) {
            purchases = new HashSet<Purchase>(all);
        }


        new StringBuilder("queryPurchasesAsync INAPP purchasesResult: ").append(purchases.size());
        processPurchasesAsync(purchases);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Code 0 processes the delivered purchases, 7 (already owned) re-reads all purchases, -1
        // reconnects, and other codes change nothing.
        switch (billingResult.getResponseCode()) {
            case 0: {
                if (purchases != null) {
                    processPurchasesAsync(new HashSet<Purchase>(purchases));
                } else {
                    Log.e("BillingRepository", "onPurchasesUpdated  responseCode is ok, but purchases is null");
                }
                break;
            }
            case 7: {
                new StringBuilder("Item already owned").append(billingResult.getDebugMessage());
                queryPurchases();
                break;
            }
            case -1: {
                connectIfNeeded();
                break;
            }
            default:{
                new StringBuilder().append(billingResult.getDebugMessage());
                break;
            }
        }
    }

    /**
     * Processing writes the local records and the premium flag, so it runs on the executor and not
     * on the caller's thread.
     */
    private void processPurchasesAsync(Set<Purchase> purchases) {
        AppExecutors.executor().execute(() -> processPurchases(purchases));
    }

    /**
     * Rebuilds local purchase state from scratch for each batch. The premium record and stored
     * purchases are deleted first, so a purchase missing from the batch stops counting once the
     * batch is processed.
     */
    private void processPurchases(Set<Purchase> newBatch) {
        // Clear the stored state before re-reading the purchases
        localStore.premiumStateDao().delete();
        localStore.purchaseDao().deleteAll();

        // Every product is marked purchasable before the batch is read; grantPremium marks them
        // all unpurchasable again when a purchase is granted.
        for (String sku : skus) {
            localStore.skuDetailsDao().updateCanPurchase(sku,true);
        }

        // A non-empty batch leaves the stored ads preference as it is until grantPremium or
        // onAcknowledgeResult changes it.
        if (!newBatch.isEmpty()) {

            List<Purchase> r = new ArrayList<>();

            List<Purchase> nonConsumables = new ArrayList<>();

            new StringBuilder("processPurchases newBatch content ").append(newBatch.size());

            for (Purchase purchase : newBatch) {
                switch (purchase.getPurchaseState()) {
                    // State 1 (purchased) counts only when Security.verifyPurchase accepts its
                    // JSON and signature. Empty data, a rejected signature or an IOException leave
                    // it out entirely.
                    case 1:
                        boolean validPurchase = false;
                        try {
                            String signedData = purchase.getOriginalJson();
                            String signature = purchase.getSignature();
                            if (!TextUtils.isEmpty(signedData)
                                    && !TextUtils.isEmpty(signature)) {
                                String base64EncodedPublicKey = Security.getPublicKey();
                                if (Security.verifyPurchase(base64EncodedPublicKey, signedData, signature)) {
                                    validPurchase = true;
                                }
                            } else {
                                Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
                            }

                        } catch (IOException e) {
                            Log.e("BillingRepository", "can't verify purchase: sku  " + purchase.getSkus() +  ", " + e.getLocalizedMessage());
                            validPurchase = false;
                        }

                        if (validPurchase) {
                            nonConsumables.add(purchase);
                            r.add(purchase);
                        }
                        break;
                    // A pending purchase is stored, but it is neither acknowledged nor granted, so
                    // premium is not turned on for it.
                    case 2:
                        new StringBuilder("Received a pending purchase of SKU: ").append(purchase.getSkus());
                        r.add(purchase);
                        break;
                }
            }

            // Stores verified purchases and pending ones; purchases in any other state are
            // dropped.
            localStore.purchaseDao().insert(r);
            // Only verified purchases reach the acknowledge and grant step.
            acknowledgeNonConsumablePurchases(nonConsumables);
        } else {
            // With no purchases at all, both the stored preference and the LiveData report ads
            // enabled.
            PreferencesHelper.setAdsDisabled(this.application, false);
            adsDisabled.postValue(false);
        }
    }

    private void acknowledgeNonConsumablePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // isAcknowledged defaults to true, so a purchase whose JSON lacks the "acknowledged"
            // key is granted at once and no acknowledgement request is sent.
            if (purchase.isAcknowledged()) {
                // Already acknowledged: grant the item to the user
                new StringBuilder("acknowledgeNonConsumablePurchasesAsync OrderId=").append(purchase.getOrderId())
                        .append(", purchase.Token=").append(purchase.getPurchaseToken());

                acknowledgePurchase(purchase);
            } else {
                // Acknowledge the purchase
                AcknowledgePurchaseParams acknowledge = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                // The grant waits for the acknowledge callback, so an item that fails to
                // acknowledge is never granted here.
                billingClient.acknowledgePurchase(acknowledge, billingResult -> onAcknowledgeResult(purchase, billingResult));
            }
        }
    }

    private void onAcknowledgeResult(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            acknowledgePurchase(purchase);
        } else {
            // A failed acknowledge turns the ads flag off and reports the debug message, even
            // though the purchase is still stored.
            new StringBuilder("acknowledgeNonConsumablePurchasesAsync response is ").append(billingResult.getDebugMessage());
            PreferencesHelper.setAdsDisabled(this.application, false);
            adsDisabled.postValue(false);
            errorMessage.postValue(billingResult.getDebugMessage());
        }
    }

    /**
     * The grant writes the local records and the premium flag, so it is moved off the calling
     * thread.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AppExecutors.executor().execute(() -> grantPremium(purchase));
    }

    private void grantPremium(Purchase purchase) {
        // Grants when the purchase shares at least one id with skus; for example, a purchase of
        // ["sale1"] overlaps and is granted, while ["other"] takes the else branch.
        if (!Collections.disjoint(this.skus, purchase.getSkus())) {

            PremiumState state = new PremiumState(true);
            localStore.premiumStateDao().insert(state);

            // The old flag is read before it is overwritten, so the event is posted only when
            // premium turns on, not on each later re-grant at start.
            boolean adsWasDisable = PreferencesHelper.isAdsDisabled(this.application);
            PreferencesHelper.setAdsDisabled(this.application, true);
            // Only the first product id of the purchase is saved with its token.
            PreferencesHelper.setProduct(this.application, purchase.getSkus().get(0), purchase.getPurchaseToken());

            for (String sku : skus) {
                localStore.skuDetailsDao().updateCanPurchase(sku,false);
            }
            adsDisabled.postValue(true);

            if (!adsWasDisable) {
                EventBus.getDefault().post(new PremiumPurchasedEvent());
            }

        } else {
            // A verified purchase of an unlisted product switches premium off and reports the
            // unknown ids.
            String message = "unknow SKU:" + purchase.getSkus();
            Log.e("BillingRepository", message);
            PreferencesHelper.setAdsDisabled(this.application, false);
            errorMessage.postValue(message);
            adsDisabled.postValue(false);
        }
    }

    private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
        switch (billingResult.getResponseCode()) {
            case 0:
                // Each product's details are saved as a separate executor task; a null or empty
                // list saves nothing.
                if (skuDetails != null && ! skuDetails.isEmpty()) {
                    for (SkuDetails skuDetail : skuDetails) {
                        AppExecutors.executor().execute(() -> saveSkuDetails(skuDetail));
                    }
                }
                break;
            default:
                Log.e("BillingRepository", billingResult.getDebugMessage() + "");
        }
    }

    private void saveSkuDetails(SkuDetails skuDetails) {
        localStore.skuDetailsDao().insertOrUpdate(skuDetails);
    }

    public final void launchPurchaseFlow(Activity activity, String from, String sku) {
        // The stored details lookup is moved off the caller's thread.
        AppExecutors.executor().execute(() -> launchBillingFlow(sku, activity, from));
    }

    /**
     * This runs on the executor, in order after the tasks that save the products' details.
     */
    private void launchBillingFlow(String sku, Activity activity, String from) {
        try {
            // Launching depends on details saved by onSkuDetailsResponse; a product that has not
            // been saved yet takes the not-available branch.
            SkuDetailsEntity skuDetailsEntity = localStore.skuDetailsDao().getById(sku);

            if (skuDetailsEntity != null) {
                String skuDetailsJson = skuDetailsEntity.originalJson;
                // A missing JSON throws here and ends in the catch below, which posts the
                // exception's message.
                Objects.requireNonNull(skuDetailsJson);
                SkuDetails skuDetails = new SkuDetails(skuDetailsJson);

                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // The launch result is not checked, so the analytics event below is sent whether
                // or not the flow opened; the outcome arrives in onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, purchaseParams);
                Analytics.sendEvent(activity.getString(R.string.PurchaseEventCategory), from, sku);

            } else {
                Log.e("BillingRepository", "launchBillingFlowPremium error: augmentedSkuDetails is null");
                errorMessage.postValue(activity.getString(R.string.gp_is_not_available));
            }
        } catch (Exception e) {
            Log.e("BillingRepository", "launchBillingFlowPremium error:" + e.getLocalizedMessage());
            errorMessage.postValue(e.getLocalizedMessage());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void startBilling() {
        Context context = application.getApplicationContext();
        // A new client is built on every ON_START, replacing the one ended on ON_STOP, with this
        // instance as its purchases listener.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        this.connectIfNeeded();
    }
}
