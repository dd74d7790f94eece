/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served to this build): only the members the app calls.
 * The stand-in's ads come from no adapter. */
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public final class ResponseInfo {
    @Nullable
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return null;
    }
}
