/*
 * Returns a log message taken from a BillingResult's debug message, choosing by case index between
 * the bare message and two labeled forms.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import kotlin.jvm.functions.Function0;

/**
 * for replace lambdas
 */
public final class PurchaseResultSupplier implements Function0 {
    public final int caseIndex;
    public final BillingResult billingResult;

    public PurchaseResultSupplier(BillingResult billingResult, int caseIndex) {
        this.caseIndex = caseIndex;
        this.billingResult = billingResult;
    }

    @Override
    public final Object invoke() {
        // Indexes 0 and 1 both return the raw debug message, and index 2 adds a label ending in a
        // space. Any other index prefixes "Item already owned" with no separator, so a message "X"
        // gives "Item already ownedX".
        switch (caseIndex) {
            case 0:
                return this.billingResult.getDebugMessage();
            case 1:
                return this.billingResult.getDebugMessage();
            case 2:
                return "acknowledgeNonConsumablePurchasesAsync response is " + this.billingResult.getDebugMessage();
            default:
                return "Item already owned" + this.billingResult.getDebugMessage();
        }
    }
}
