/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served to this build): only the members the app calls. */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
