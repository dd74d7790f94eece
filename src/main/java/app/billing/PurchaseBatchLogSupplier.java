/*
 * Produces a log line that reports how many purchases a set holds, with a label picked by a case
 * index. The size is read when invoke runs, not at construction.
 */
package app.billing;

import java.util.HashSet;

import kotlin.jvm.functions.Function0;

/**
 * for replace lambdas
 */
public final class PurchaseBatchLogSupplier implements Function0 {
    public final int caseIndex;
    public final HashSet purchases;

    public PurchaseBatchLogSupplier(HashSet purchases, int caseIndex) {
        this.caseIndex = caseIndex;
        this.purchases = purchases;
    }

    @Override
    public final Object invoke() {
        // Only index 0 gives the batch label and every other index gives the query-result label,
        // so a set of 3 with index 1 yields "queryPurchasesAsync INAPP purchasesResult: 3".
        switch (caseIndex) {
            case 0:
                return "processPurchases newBatch content " + purchases.size();
            default:
                return "queryPurchasesAsync INAPP purchasesResult: " + purchases.size();
        }
    }
}
