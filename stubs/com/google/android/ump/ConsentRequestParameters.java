/* Stand-in for the User Messaging Platform consent SDK (user-messaging-platform, not served to this build): only the members the app calls. */
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
