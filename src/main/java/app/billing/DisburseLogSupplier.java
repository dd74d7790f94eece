/*
 * Builds a log message from a stored string when invoked, choosing its form by a case index, so
 * the string is only assembled if the logger actually calls it.
 */
package app.billing;

import kotlin.jvm.functions.Function0;

/**
 * for replace lambdas
 */
public final class DisburseLogSupplier implements Function0 {
    public final int caseIndex;
    public final String message;

    public DisburseLogSupplier(String message, int caseIndex) {
        this.caseIndex = caseIndex;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        // Case 0 puts a fixed label in front of the message. Any other index returns the message
        // unchanged, so index 5 with "x" yields "x".
        switch (caseIndex) {
            case 0:
                return "disburseNonConsumableEntitlement " + message;
            default:
                return this.message;
        }
    }
}
