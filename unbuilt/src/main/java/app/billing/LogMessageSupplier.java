/*
 * Maps a case index to a fixed lifecycle or billing-connection log message, with the fallback
 * getting its text from a locale helper.
 */
package app.billing;

import com.sylerel.medical.app.ui.common.LocaleHelper;

import kotlin.jvm.functions.Function0;

/**
 * for replace lambdas
 */
public final class LogMessageSupplier implements Function0 {
    public final int caseIndex;

    public LogMessageSupplier(int i) {
        this.caseIndex = i;
    }

    @Override
    public final Object invoke() {
        // Indexes 0 to 5 return literal strings. Any other index, negative ones included, calls
        // LocaleHelper.attachLogMessage() on each invoke instead of returning a constant.
        switch (caseIndex) {
            case 0:
                return "ON_DESTROY";
            case 1:
                return "connectToPlayBillingService";
            case 2:
                return "onBillingSetupFinished successfully";
            case 3:
                return "BillingClient can only be used once -- closing connection";
            case 4:
                return "ON_CREATE";
            case 5:
                return "startDataSourceConnections";
            default:
                return LocaleHelper.attachLogMessage();
        }
    }
}
