/* Stand-in for the User Messaging Platform consent SDK (user-messaging-platform, not served to this build): only the members the app calls. */
package com.google.android.ump;

import androidx.annotation.Nullable;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
