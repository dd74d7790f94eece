/*
 * Completes a premium purchase for a billing repository in two steps. onBillingResult checks a
 * billing result and, on response code 0, starts a settings load with a new callback for the same
 * purchase. onSettingsLoaded then compares the purchase's first SKU with the repository's known
 * SKUs. A known SKU stores premium status in the local database, saves the ads-disabled purchase,
 * updates every known SKU entry and posts loading true. An unknown SKU clears the preference,
 * posts an error message and posts loading false. The repository's LiveData fields are written
 * with postValue, which may be called from any thread.
 */
package app.billing;

import about.AboutLinks;
import about.PurchaseEvent;

import androidx.lifecycle.MutableLiveData;
import androidx.room.RoomDatabase;

import billing.BillingResult;

import welnolin.AugmentedSkuDao;
import welnolin.InsertAdapter;
import welnolin.PremiumInfo;
import welnolin.PremiumInfoDao;

import com.android.billingclient.api.Purchase;
import com.sylerel.medical.app.billingrepo.localbilling.LocalWelnoLin;
import com.sylerel.medical.app.billingrepo.localbilling.LocalWelnoLin_Impl;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;
import com.sylerel.medical.app.utils.analytics.TrackerUtils;

import java.util.ArrayList;

import logging.DebugLog;

import text.StringFormatter;

public final class PurchaseSettingsCallback implements PreferencesHelper.LoadSettingsCallback {
    public final BillingRepository repository;
    public final Purchase purchase;

    public PurchaseSettingsCallback(BillingRepository repository, Purchase purchase) {
        this.repository = repository;
        this.purchase = purchase;
    }

    public void onBillingResult(BillingResult result) {
        BillingRepository billingRepository = repository;
        // Code 0 is the Play Billing OK response; only then is the purchase passed on, through a
        // fresh callback, to the settings load.
        if (result.responseCode == 0) {
            Purchase purchase = this.purchase;
            PreferencesHelper.loadSettingsFromJava(new PurchaseSettingsCallback(billingRepository, purchase));
            return;
        }
        // For any non-zero code, the failure is logged, the ads-disabled purchase is cleared,
        // loading is switched off and the result's debug message is posted to messages.
        DebugLog.log(new PurchaseResultSupplier(result, 2));
        PreferencesHelper.savePurchase(null, PreferencesHelper.Purchase.DISABLE_ADS, false);
        billingRepository.loading.postValue(Boolean.FALSE);
        billingRepository.messages.postValue(result.debugMessage);
    }

    @Override
    public void onSettingsLoaded() {
        BillingRepository billingRepository = repository;
        Purchase purchase = this.purchase;
        // Only the first SKU is checked. An empty SKU list gives "", which is then looked up like
        // any other value, and SKUs ["x","y"] check "x" only.
        String str = purchase.getSkus().isEmpty() ? "" : (String) purchase.getSkus().get(0);
        ArrayList arrayList = billingRepository.skus;
        boolean containsSku = arrayList.contains(str);
        MutableLiveData mutableLiveData = billingRepository.loading;
        if (containsSku) {
            PremiumInfo premiumInfo = new PremiumInfo(true);
            LocalWelnoLin database = billingRepository.database;
            PremiumInfoDao purchaseDao = database.getPurchaseDao();
            RoomDatabase purchaseDb = (LocalWelnoLin_Impl) purchaseDao.database;
            // Room rejects this blocking call inside a suspending transaction. The insert runs in
            // an explicit transaction, so endTransaction in finally rolls it back if insert
            // throws.
            purchaseDb.assertNotSuspendingTransaction();
            purchaseDb.beginTransaction();
            try {
                ((InsertAdapter) purchaseDao.insertionAdapter).insert(premiumInfo);
                purchaseDb.setTransactionSuccessful();
            } finally {
                purchaseDb.endTransaction();
            }
            // Ads-disabled state is read before savePurchase sets it, so the tracking call and
            // event below fire only when this purchase newly disables ads, not on a repeat.
            boolean isAdsDisabled = PreferencesHelper.isAdsDisabled(billingRepository.application);
            PreferencesHelper.savePurchase(purchase, PreferencesHelper.Purchase.DISABLE_ADS, true);
            // Each known SKU is updated in its own transaction, so if a later SKU throws, earlier
            // updates stay committed.
            for (String str2 : (ArrayList<String>) arrayList) {
                AugmentedSkuDao receiptDao = database.getReceiptDao();
                RoomDatabase roomDatabase = (LocalWelnoLin_Impl) receiptDao.database;
                roomDatabase.beginTransaction();
                try {
                    AboutLinks.updateSku(receiptDao, str2, false);
                    roomDatabase.setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }
            }
            mutableLiveData.postValue(Boolean.TRUE);
            if (!isAdsDisabled) {
                TrackerUtils.custom_inapp_purcache_2();
                AboutLinks.getBus().post(new PurchaseEvent());
                return;
            }
            return;
        }
        // The same text goes to the log, where DisburseLogSupplier case 0 adds its label in front,
        // and to messages for display.
        String str3 = StringFormatter.concat("unknow SKU:", str);
        DebugLog.logTagged("BillingRepository", new DisburseLogSupplier(str3, 0));
        PreferencesHelper.savePurchase(null, PreferencesHelper.Purchase.DISABLE_ADS, false);
        billingRepository.messages.postValue(str3);
        mutableLiveData.postValue(Boolean.FALSE);
    }
}
