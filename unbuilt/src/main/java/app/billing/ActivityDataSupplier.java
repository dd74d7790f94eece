/*
 * Returns a value from its target chosen by case index. Indexes 0 and 1 return a billing result's
 * debug message; any other index returns a value computed from a ComponentActivity.
 */
package app.billing;

import androidx.activity.ComponentActivity;

import billing.BillingResult;

import kotlin.jvm.functions.Function0;

/**
 * for replace lambdas
 */
public final class ActivityDataSupplier implements Function0 {
    public final int caseIndex;
    public final Object target;

    public ActivityDataSupplier(Object target, int i) {
        this.caseIndex = i;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // The target's type must match the index; passing an activity with index 0, for example,
        // fails the BillingResult cast.
        switch (caseIndex) {
            case 0:
                return ((BillingResult) this.target).debugMessage;
            case 1:
                return ((BillingResult) this.target).debugMessage;
            default:
                return ComponentActivity.d((ComponentActivity) this.target);
        }
    }
}
