/*
 * Builds log strings about one Play Billing purchase, picked by a case index. Two forms put a
 * fixed label before the purchase's SKUs joined with ", ". The fallback reports the purchase's
 * order id and token instead.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function0;

/**
 * for replace lambdas
 */
public final class PurchaseDescriptionSupplier implements Function0 {
    public final int caseIndex;
    public final Purchase purchase;

    public PurchaseDescriptionSupplier(Purchase purchase, int caseIndex) {
        this.caseIndex = caseIndex;
        this.purchase = purchase;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                {
                    StringBuilder builder = new StringBuilder("can't verify purchase: sku  ");
                    ArrayList skus = purchase.getSkus();
                    StringBuilder joined = new StringBuilder();
                    Iterator iterator = skus.iterator();
                    // The loop appends a separator only between elements, so SKUs ["a","b"] give
                    // "a, b" with no trailing comma. An empty SKU list skips the loop and leaves
                    // just the label, including its trailing spaces.
                    if (iterator.hasNext()) {
                        while (true) {
                            joined.append((CharSequence) iterator.next());
                            if (!iterator.hasNext()) {
                                break;
                            }
                            joined.append(", ");
                        }
                    }
                    return builder.append(joined.toString()).toString();
                }
            case 1:
                {
                    // Same join as case 0; only the leading label differs.
                    StringBuilder builder = new StringBuilder("Received a pending purchase of SKU: ");
                    ArrayList skus = purchase.getSkus();
                    StringBuilder joined = new StringBuilder();
                    Iterator iterator = skus.iterator();
                    if (iterator.hasNext()) {
                        while (true) {
                            joined.append((CharSequence) iterator.next());
                            if (!iterator.hasNext()) {
                                break;
                            }
                            joined.append(", ");
                        }
                    }
                    return builder.append(joined.toString()).toString();
                }
            default:
                // Any index other than 0 or 1 lands here, and string concatenation turns a null
                // order id or token into the text "null".
                return "acknowledgeNonConsumablePurchasesAsync OrderId=" + this.purchase.getOrderId() + ", purchase.Token=" + this.purchase.getPurchaseToken();
        }
    }
}
