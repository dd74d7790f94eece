/*
 * Maps a case index to a fixed log message about billing, purchase verification, preferences or
 * pool shutdown. Indexes 13 and 14 return app-event singletons instead of strings, and any index
 * above 16 returns the pool message.
 */
package app.billing;

import com.appodeal.ads.analytics.models.AppEvent;
import com.sylerel.medical.app.ui.settingscreen.SeekBarFontSizePreference;

import kotlin.jvm.functions.Function0;

/**
 * for replace lambdas
 */
public final class BillingLogMessageSupplier implements Function0 {
    public final int caseIndex;

    public BillingLogMessageSupplier(int i) {
        this.caseIndex = i;
    }

    @Override
    public final Object invoke() {
        // Indexes 0 to 7 cover billing connection and purchase-flow steps, 8 to 12 cover purchase
        // signature-check failures, and 15 and 16 cover preference errors.
        switch (caseIndex) {
            case 0:
                return "queryPurchasesAsync called";
            case 1:
                return "onBillingServiceDisconnected";
            case 2:
                return "processPurchases called";
            case 3:
                return "querySkuDetailsAsync for inapp";
            case 4:
                return "endDataSourceConnections";
            case 5:
                return "launchBillingFlowPremium error: augmentedSkuDetails is null";
            case 6:
                return "launchBillingFlowPremium error";
            case 7:
                return "onPurchasesUpdated  responseCode is ok, but purchases is null";
            case 8:
                return "Purchase verification failed: missing data.";
            case 9:
                return "Base64 decoding failed.";
            case 10:
                return "Signature verification failed...";
            case 11:
                return "Invalid key specification.";
            case 12:
                return "Signature exception.";
            case 13:
                // These two cases return event objects, so callers must not assume invoke always
                // yields a String.
                return AppEvent.AdViewAttach.INSTANCE;
            case 14:
                return AppEvent.AdViewDetach.INSTANCE;
            case 15:
                int defaultValue = SeekBarFontSizePreference.defaultValue;
                return "Invalid interval value";
            case 16:
                int defaultValue2 = SeekBarFontSizePreference.defaultValue;
                return "Error updating seek bar preference";
            // Negative indexes also land here, since the switch only matches 0 through 16.
            default:
                return "Pool did not terminate";
        }
    }
}
